/*
 * Holds what is needed to show one purchased ticket: code, title, price, organization and
 * description text, RGB colour components, image references at normal and 2X size, a QR code
 * string, check-in details and a collection of TicketFieldVO entries. Apart from getFieldByType,
 * each method only reads or writes one field, so a ticket is filled through setters and then read
 * back. getFieldByType scans the field collection for an entry matching one of the
 * TICKET_FIELDTYPE constants. The class is Serializable, so serializing a ticket also writes the
 * cart, cart item and field objects it references.
 */
package br.com.brivavio.mobilesolution.domain.shopping.valueobjects;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public class TicketVO implements Serializable {

	/**
	 * Type codes compared against TicketFieldVO.getFieldType in getFieldByType, numbered 1 to 6.
	 * Because getFieldByType returns the first match, a ticket holding two fields of one type only
	 * ever yields the earlier one through that method.
	 */
	public static final int TICKET_FIELDTYPE_HEADER = 1;
	public static final int TICKET_FIELDTYPE_PRIMARY = 2;
	public static final int TICKET_FIELDTYPE_SECUNDARY = 3;
	public static final int TICKET_FIELDTYPE_AUXILIARY = 4;
	public static final int TICKET_FIELDTYPE_BACK = 5;
	public static final int TICKET_FIELDTYPE_SUPPORT = 6;

	/**
	 * Check-in state: when the check-in happened and which account id performed it. Both start as
	 * null and change only through their setters.
	 */
	private Date checkIn_Date;
	private Long checkInDidByAccountId;
	private Date creationDate;

	/**
	 * Identifies the serialized form, so changing it makes previously serialized tickets fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -1661994735584515525L;
	private String code;
	private String title;
	/**
	 * Boxed, so it can be null, and unboxing a null price to double throws NullPointerException.
	 */
	private Double price;
	/**
	 * Links to the cart item and cart the ticket belongs to. Serializing the ticket serializes
	 * these as well, so they must be Serializable too, or writing the ticket fails.
	 */
	private ShoppingCartItemVO shoppingCartItemVO;
	private ShoppingCartVO shoppingCartVO;
	private String organizatioName;
	private String description;
	private String logoText;
	/**
	 * Each colour is kept as three separate nullable red, green and blue components rather than
	 * one packed value. Foreground, background and a third plain colour each have their own trio.
	 */
	private Integer foreGroundColorR;
	private Integer foreGroundColorG;
	private Integer foreGroundColorB;
	private Integer backGroundColorR;
	private Integer backGroundColorG;
	private Integer backGroundColorB;
	private Integer colorR;
	private Integer colorG;
	private Integer colorB;
	/**
	 * Image references are strings. Each image has a separate 2X variant, and the background also
	 * has a blurred version in both sizes.
	 */
	private String imageBackGround;
	private String imageBackGround2X;
	private String imageBackGroundBlur;
	private String imageBackGroundBlur2X;

	/**
	 * Searched by getFieldByType. The getter returns this same collection reference, so changes
	 * made through it show up on the ticket.
	 */
	private Collection<TicketFieldVO> ticketFieldVOList;
	private String imageLogo;
	private String imageLogo2X;
	private String imageStrip;
	private String imageIcon;
	private String imageIcon2X;
	private String imageStrip2X;
	private String imageThumbNail;
	private String imageThumbNail2X;

	private String qrCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getColorR() {
		return colorR;
	}

	public void setColorR(Integer colorR) {
		this.colorR = colorR;
	}

	public Integer getColorG() {
		return colorG;
	}

	public void setColorG(Integer colorG) {
		this.colorG = colorG;
	}

	public Integer getColorB() {
		return colorB;
	}

	public void setColorB(Integer colorB) {
		this.colorB = colorB;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getCheckIn_Date() {
		return checkIn_Date;
	}

	public void setCheckIn_Date(Date checkIn_Date) {
		this.checkIn_Date = checkIn_Date;
	}

	public Long getCheckInDidByAccountId() {
		return checkInDidByAccountId;
	}

	public void setCheckInDidByAccountId(Long checkInDidByAccountId) {
		this.checkInDidByAccountId = checkInDidByAccountId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public ShoppingCartItemVO getShoppingCartItemVO() {
		return shoppingCartItemVO;
	}

	public void setShoppingCartItemVO(ShoppingCartItemVO shoppingCartItemVO) {
		this.shoppingCartItemVO = shoppingCartItemVO;
	}

	public Collection<TicketFieldVO> getTicketFieldVOList() {
		return ticketFieldVOList;
	}

	public void setTicketFieldVOList(Collection<TicketFieldVO> ticketFieldVOList) {
		this.ticketFieldVOList = ticketFieldVOList;
	}

	public ShoppingCartVO getShoppingCartVO() {
		return shoppingCartVO;
	}

	public void setShoppingCartVO(ShoppingCartVO shoppingCartVO) {
		this.shoppingCartVO = shoppingCartVO;
	}

	public String getOrganizatioName() {
		return organizatioName;
	}

	public void setOrganizatioName(String organizatioName) {
		this.organizatioName = organizatioName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogoText() {
		return logoText;
	}

	public void setLogoText(String logoText) {
		this.logoText = logoText;
	}

	public Integer getForeGroundColorR() {
		return foreGroundColorR;
	}

	public void setForeGroundColorR(Integer foreGroundColorR) {
		this.foreGroundColorR = foreGroundColorR;
	}

	public Integer getForeGroundColorG() {
		return foreGroundColorG;
	}

	public void setForeGroundColorG(Integer foreGroundColorG) {
		this.foreGroundColorG = foreGroundColorG;
	}

	public Integer getForeGroundColorB() {
		return foreGroundColorB;
	}

	public void setForeGroundColorB(Integer foreGroundColorB) {
		this.foreGroundColorB = foreGroundColorB;
	}

	public Integer getBackGroundColorR() {
		return backGroundColorR;
	}

	public void setBackGroundColorR(Integer backGroundColorR) {
		this.backGroundColorR = backGroundColorR;
	}

	public Integer getBackGroundColorG() {
		return backGroundColorG;
	}

	public void setBackGroundColorG(Integer backGroundColorG) {
		this.backGroundColorG = backGroundColorG;
	}

	public Integer getBackGroundColorB() {
		return backGroundColorB;
	}

	public void setBackGroundColorB(Integer backGroundColorB) {
		this.backGroundColorB = backGroundColorB;
	}

	public String getImageBackGround() {
		return imageBackGround;
	}

	public void setImageBackGround(String imageBackGround) {
		this.imageBackGround = imageBackGround;
	}

	public String getImageBackGround2X() {
		return imageBackGround2X;
	}

	public void setImageBackGround2X(String imageBackGround2X) {
		this.imageBackGround2X = imageBackGround2X;
	}

	public String getImageLogo() {
		return imageLogo;
	}

	public void setImageLogo(String imageLogo) {
		this.imageLogo = imageLogo;
	}

	public String getImageLogo2X() {
		return imageLogo2X;
	}

	public void setImageLogo2X(String imageLogo2X) {
		this.imageLogo2X = imageLogo2X;
	}

	public String getImageStrip() {
		return imageStrip;
	}

	public void setImageStrip(String imageStrip) {
		this.imageStrip = imageStrip;
	}

	public String getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}

	public String getImageIcon2X() {
		return imageIcon2X;
	}

	public void setImageIcon2X(String imageIcon2X) {
		this.imageIcon2X = imageIcon2X;
	}

	public String getImageStrip2X() {
		return imageStrip2X;
	}

	public void setImageStrip2X(String imageStrip2X) {
		this.imageStrip2X = imageStrip2X;
	}

	public String getImageThumbNail() {
		return imageThumbNail;
	}

	public void setImageThumbNail(String imageThumbNail) {
		this.imageThumbNail = imageThumbNail;
	}

	public String getImageThumbNail2X() {
		return imageThumbNail2X;
	}

	public void setImageThumbNail2X(String imageThumbNail2X) {
		this.imageThumbNail2X = imageThumbNail2X;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getImageBackGroundBlur() {
		return imageBackGroundBlur;
	}

	public void setImageBackGroundBlur(String imageBackGroundBlur) {
		this.imageBackGroundBlur = imageBackGroundBlur;
	}

	public String getImageBackGroundBlur2X() {
		return imageBackGroundBlur2X;
	}

	public void setImageBackGroundBlur2X(String imageBackGroundBlur2X) {
		this.imageBackGroundBlur2X = imageBackGroundBlur2X;
	}

	/**
	 * Returns the first field whose type equals fieldType, in the collection's iteration order, or
	 * null when none matches, including when the collection is empty. For example, with fields
	 * typed 2, 1, 2, asking for TICKET_FIELDTYPE_PRIMARY (2) returns the first type-2 field. The
	 * field list must be set beforehand, because iterating a null collection throws
	 * NullPointerException.
	 */
	public TicketFieldVO getFieldByType(int fieldType) {
		Collection<TicketFieldVO> fields = getTicketFieldVOList();
		for (TicketFieldVO field : fields) {
			if (field.getFieldType() == fieldType) {
				return field;
			}
		}
		return null;
	}

}
