/*
 * Holds one advertisement's data and maps it to and from a local SQLite table named by TABLE.
 * getCreationScript declares the columns, getContentValues fills them for an insert or update, and
 * inflateEntity reads the cursor's current row back into a new object. The DataSynchRemoteData
 * methods give advertisingId as the record key, 0 as the version and null as the last-modified
 * action code. Only the columns in the creation script are stored; title, banner type, action
 * code, parameter, QR action and the iOS and Windows Phone fields exist only in memory.
 */
package br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.component.qrcode.valueobjects.QRCodeActionVO;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;

import java.io.Serializable;
import java.util.Date;

/**
 * The Class AdvertisingVO
 *
 */
public class AdvertisingVO implements Serializable, DataSynchRemoteData {

	/**
	 * Fixed serialization id; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = -932929503757494238L;

	/**
	 * Not final: getCreationScript and getTableName read it at call time, so reassigning it
	 * changes both.
	 */
	public static String TABLE = "Advertising";
	
	public static String ADVERTISING_BANNER_TYPE_COLLECTION = "COLLECTIONBANNER";
	public static String ADVERTISING_BANNER_TYPE_PREMIUM = "PREMIUMBANNER";
	public static String ADVERTISING_BANNER_TYPE_STANDARD = "STANDARD";

	
	/**
	 * Local row key, filled by the AUTOINCREMENT column; getContentValues never writes it and
	 * inflateEntity never reads it back, so it stays 0 unless set explicitly.
	 */
	private long id;
	/**
	 * Boxed remote key; getIdValue and getIdColumn expose it to the sync layer as the
	 * "advertisingId" column.
	 */
	private Long advertisingId;
	private Long contentId;
	private String name;
	private String urlBanner;
	private String urlAdvertisingContent;
	private String mediaType;
	private int exposureTime;

	/**
	 * The Android version and reset date are the only platform fields persisted; the date is
	 * stored as epoch milliseconds.
	 */
	private long versionAndroid;
	private Date resetRequestAndroid;
	private long versionIOS;
	private Date resetRequestIOS;
	private long versionWindowsPhone;
	private Date resetRequestWindowsPhone;

	private int orderBy;

	private QRCodeActionVO qrCodeActionVO;

	private String title;

	private String advertisingBannerType;
	private String appActionCode;
	private String parameter;
	
	public AdvertisingVO(){}

	/**
	 * The other fields keep their defaults: null for objects and 0 for numbers.
	 */
	public AdvertisingVO(long advertisingId,String urlBanner,int exposureTime){
		this.advertisingId = advertisingId;
		this.urlBanner = urlBanner;
		this.exposureTime = exposureTime;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getAdvertisingId() {
		return advertisingId;
	}

	public void setAdvertisingId(Long advertisingId) {
		this.advertisingId = advertisingId;
	}

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrlBanner() {
		return urlBanner;
	}

	public void setUrlBanner(String urlBanner) {
		this.urlBanner = urlBanner;
	}

	public String getUrlAdvertisingContent() {
		return urlAdvertisingContent;
	}

	public void setUrlAdvertisingContent(String urlAdvertisingContent) {
		this.urlAdvertisingContent = urlAdvertisingContent;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public int getExposureTime() {
		return exposureTime;
	}

	public void setExposureTime(int exposureTime) {
		this.exposureTime = exposureTime;
	}

	@Override
	public long getVersionValue() {
		// Always 0, whatever versionAndroid holds.
		return 0;
	}

	@Override
	public long getIdValue() {
		// Unboxed from advertisingId; paired with getIdColumn so rows can be matched on that
		// column.
		return advertisingId;
	}

	@Override
	public String getIdColumn() {
		return "advertisingId";
	}

	@Override
	public String lastModifiedActionCodeValue() {
		return null;
	}

	public long getVersionAndroid() {
		return versionAndroid;
	}

	public void setVersionAndroid(long versionAndroid) {
		this.versionAndroid = versionAndroid;
	}

	public Date getResetRequestAndroid() {
		return resetRequestAndroid;
	}

	public void setResetRequestAndroid(Date resetRequestAndroid) {
		this.resetRequestAndroid = resetRequestAndroid;
	}

	/**
	 * Takes epoch milliseconds and always builds a Date, so 0 gives the 1970 epoch date;
	 * inflateEntity instead turns a stored 0 into null.
	 */
	public void setResetRequestAndroid(long value) {
		this.resetRequestAndroid = new Date(value);
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public QRCodeActionVO getQrCodeActionVO() {
		return qrCodeActionVO;
	}

	public void setQrCodeActionVO(QRCodeActionVO qrCodeActionVO) {
		this.qrCodeActionVO = qrCodeActionVO;
	}

	public String getAdvertisingBannerType() {
		return advertisingBannerType;
	}

	public void setAdvertisingBannerType(String advertisingBannerType) {
		this.advertisingBannerType = advertisingBannerType;
	}

	public String getAppActionCode() {
		return appActionCode;
	}

	public void setAppActionCode(String appActionCode) {
		this.appActionCode = appActionCode;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public long getVersionIOS() {
		return versionIOS;
	}

	public void setVersionIOS(long versionIOS) {
		this.versionIOS = versionIOS;
	}

	public long getVersionWindowsPhone() {
		return versionWindowsPhone;
	}

	public void setVersionWindowsPhone(long versionWindowsPhone) {
		this.versionWindowsPhone = versionWindowsPhone;
	}

	public Date getResetRequestIOS() {
		return resetRequestIOS;
	}

	public void setResetRequestIOS(Date resetRequestIOS) {
		this.resetRequestIOS = resetRequestIOS;
	}

	public Date getResetRequestWindowsPhone() {
		return resetRequestWindowsPhone;
	}

	public void setResetRequestWindowsPhone(Date resetRequestWindowsPhone) {
		this.resetRequestWindowsPhone = resetRequestWindowsPhone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getCreationScript() {
		// IF NOT EXISTS makes repeated calls harmless, but an existing table keeps its old
		// columns.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + " ";

		sql += " (id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sql += " contentId INTEGER, ";
		sql += " advertisingId INTEGER, ";
		sql += " mediaType TEXT, ";
		sql += " urlAdvertisingContent TEXT, ";
		sql += " urlBanner TEXT, ";
		sql += " name TEXT, ";
		sql += " exposureTime INTEGER, ";
		sql += " versionAndroid INTEGER, ";
		sql += " resetRequestAndroid TIMESTAMP, ";
		// The last column has no trailing comma, so the closing parenthesis can follow it
		// directly.
		sql += " orderBy INTEGER ";

		sql += ") ";

		return sql;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public ContentValues getContentValues() {
		// Each key must match a column name in getCreationScript, or the insert or update refers
		// to a column that does not exist.
		final ContentValues values = new ContentValues();
		values.put("advertisingId", this.advertisingId);
		values.put("mediaType", this.mediaType);
		values.put("name", this.name);
		values.put("urlAdvertisingContent", this.urlAdvertisingContent);
		values.put("urlBanner", this.urlBanner);
		values.put("contentId", this.contentId);
		values.put("exposureTime", this.exposureTime);
		values.put("versionAndroid", this.versionAndroid);
		// A null date is stored as 0 and read back as null by inflateEntity; a date of 1000 ms is
		// stored as 1000.
		values.put("resetRequestAndroid", (this.resetRequestAndroid == null ? 0
				: this.resetRequestAndroid.getTime()));
		values.put("orderBy", this.orderBy);

		return values;
	}

	@Override
	public DataSynchRemoteData inflateEntity(Cursor cursor) {
		// Stays null and is returned as null when no cursor is given.
		AdvertisingVO advertisingVO = null;

		if(cursor != null) {
			// The body runs once and then breaks, so only the current row is read; the caller must
			// move the cursor onto a row first.
			for(int i = 0; i == 0; ) {
				if(advertisingVO == null) {
					advertisingVO = new AdvertisingVO();
				}
				advertisingVO.setContentId(cursor.getLong(cursor.getColumnIndex("contentId")));
				advertisingVO.setAdvertisingId(cursor.getLong(cursor.getColumnIndex("advertisingId")));
				advertisingVO.setName(cursor.getString(cursor.getColumnIndex("name")));
				advertisingVO.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));
				advertisingVO.setUrlAdvertisingContent(cursor.getString(cursor.getColumnIndex("urlAdvertisingContent")));
				advertisingVO.setUrlBanner(cursor.getString(cursor.getColumnIndex("urlBanner")));
				advertisingVO.setExposureTime(cursor.getInt(cursor.getColumnIndex("exposureTime")));
				advertisingVO.setVersionAndroid(cursor.getLong(cursor.getColumnIndex("versionAndroid")));
				// Reverses getContentValues: a stored 0 becomes null, and any other value becomes
				// a Date with that many milliseconds.
				advertisingVO.setResetRequestAndroid(
						cursor.getLong(cursor.getColumnIndex("resetRequestAndroid")) == 0 ? null : new Date(cursor.getLong(cursor.getColumnIndex("resetRequestAndroid"))));
				advertisingVO.setOrderBy(cursor.getInt(cursor.getColumnIndex("orderBy")));

				break;
			}
		}

		return advertisingVO;
	}
}
