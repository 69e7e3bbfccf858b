/*
 * Holds one content record as a mutable bean and maps it to and from a SQLite table named by
 * TABLE. getCreationScript defines the columns, getContentValues turns the fields into a row for
 * insert or update, and inflateEntity builds a new instance from a cursor's current row, so all
 * three must use the same column names. Through DataSynchRemoteData it exposes contentId as the
 * id, along with version and lastModifiedActionCode, which CoreDataDAO's sync merge reads to pair,
 * compare and delete records. BaseVO callers get the icon, name and id through getImageUrl,
 * getTitle and getBaseId.
 */
package br.com.brivavio.mobilesolution.content.domain.core.valueobjects;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.uikit.valueobjects.BaseVO;

import java.io.Serializable;
import java.util.Date;

public class ContentVO extends BaseVO implements Serializable, DataSynchRemoteData {

    /**
     * Serialization checks this value when reading an object back, so it must stay fixed for
     * stored instances to remain readable after compatible changes.
     */
    private static final long serialVersionUID = -3290653569368702718L;

    /**
     * Table name used by getCreationScript and getTableName; it is a non-final static, so
     * assigning it changes the table for every instance.
     */
    public static String TABLE = "Content";

    /**
     * Server-side id, kept in its own contentId column apart from the autoincrement id key;
     * getIdColumn makes it the column that updates and deletes match on.
     */
    private long contentId;
    private String iconUrl;
    private String bannerUrl;
    private String name;
    private long categoryId;
    private long parentCategoryId;
    private String cityName;
    private String regionCode;
    private double distance;
    private String officialSiteUrl;
    private String info;
    private String infoTemplate;
    private String placeTitle;
    private String timeZone;
    /**
     * Stored as epoch milliseconds; a null date is written as 0 and read back as the date at epoch
     * 0, not as null.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Has no column in the table and is not put by getContentValues, so it is lost when an
     * instance is stored and read back.
     */
    private boolean premium;
    private boolean autoJoinEnabled;
    private String categoryName;
    private long cityId;
    private long weatherCode;
    private int storeClassification;
    /**
     * The sync merge compares this against the local row's version; unequal versions lead to an
     * update or, for a DELETE action code, a delete.
     */
    private long version;
    /**
     * The sync merge compares this case-insensitively with DELETE by calling equalsIgnoreCase on
     * it, so it must be non-null whenever the merge reads it.
     */
    private String lastModifiedActionCode;
    private String contentStatusCode;


    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }


    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getLastModifiedActionCode() {
        return lastModifiedActionCode;
    }

    public void setLastModifiedActionCode(String lastModifiedActionCode) {
        this.lastModifiedActionCode = lastModifiedActionCode;
    }

    public String getContentStatusCode() {
        return contentStatusCode;
    }

    public void setContentStatusCode(String contentStatusCode) {
        this.contentStatusCode = contentStatusCode;
    }

    public boolean isAutoJoinEnabled() {
        return autoJoinEnabled;
    }

    public void setAutoJoinEnabled(boolean autoJoinEnabled) {
        this.autoJoinEnabled = autoJoinEnabled;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public long getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(long weatherCode) {
        this.weatherCode = weatherCode;
    }

    public int getStoreClassification() {
        return storeClassification;
    }

    public void setStoreClassification(int storeClassification) {
        this.storeClassification = storeClassification;
    }

    /**
     * Gives the sync merge the same value as getVersion.
     */
    @Override
    public long getVersionValue() {
        return version;
    }

    /**
     * Lets the sync merge pair local and remote records, and supplies the value CoreDataDAO's
     * update and delete match against the contentId column.
     */
    @Override
    public long getIdValue() {
        return contentId;
    }

    @Override
    public String lastModifiedActionCodeValue() {
        return lastModifiedActionCode;
    }

    public String getOfficialSiteUrl() {
        return officialSiteUrl;
    }

    public void setOfficialSiteUrl(String officialSiteUrl) {
        this.officialSiteUrl = officialSiteUrl;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(long parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getInfoTemplate() {
        return infoTemplate;
    }

    public void setInfoTemplate(String infoTemplate) {
        this.infoTemplate = infoTemplate;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }

    public void setPlaceTitle(String placeTitle) {
        this.placeTitle = placeTitle;
    }

    /**
     * Returns the icon, not the banner, as the image shown through BaseVO.
     */
    @Override
    public String getImageUrl() {
        return iconUrl;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public long getBaseId() {
        return contentId;
    }

    /**
     * Every key used in getContentValues and inflateEntity needs a column here, or the insert
     * fails and reads find no column. The id column is a local autoincrement key this class never
     * sets, while contentId holds the server id.
     */
    @Override
    public String getCreationScript() {
        String script = "CREATE TABLE IF NOT EXISTS " + TABLE + " ";
        script += " (id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        script += " contentId INTEGER, ";
        script += " iconUrl TEXT, ";
        script += " bannerUrl TEXT, ";
        script += " name TEXT, ";
        script += " info TEXT, ";
        script += " timeZone TEXT, ";
        script += " categoryId INTEGER, ";
        script += " parentCategoryId INTEGER, ";
        script += " cityName TEXT, ";
        script += " regionCode TEXT, ";
        script += " infoTemplate TEXT, ";
        script += " placeTitle TEXT, ";
        script += " distance DOUBLE, ";

        script += " officialSiteUrl TEXT, ";

        // These TIMESTAMP columns receive the long millisecond values written by getContentValues.
        script += " startDate TIMESTAMP, ";
        script += " endDate TIMESTAMP, ";
        script += " version INTEGER, ";
        script += " lastModifiedActionCode TEXT, ";
        script += " contentStatusCode TEXT, ";
        // ContentValues stores the Boolean as 1 or 0, which inflateEntity reads back with getInt.
        script += " autoJoinEnabled BOOLEAN, ";
        script += " categoryName TEXT, ";
        script += " cityId INTEGER, ";
        script += " weatherCode INTEGER, ";
        script += " storeClassification INTEGER) ";
        return script;
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    /**
     * Builds the row for insert and update; the local id key is left out so SQLite assigns it on
     * insert and keeps it on update.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("bannerUrl", bannerUrl);
        values.put("categoryName", categoryName);
        values.put("contentId", contentId);
        values.put("contentStatusCode", contentStatusCode);
        values.put("iconUrl", iconUrl);
        values.put("info", info);
        values.put("timeZone", timeZone);
        values.put("categoryId", categoryId);
        values.put("parentCategoryId", parentCategoryId);
        values.put("cityName", cityName);
        values.put("infoTemplate", infoTemplate);
        values.put("placeTitle", placeTitle);
        values.put("distance", distance);
        values.put("regionCode", regionCode);
        values.put("officialSiteUrl", officialSiteUrl);
        values.put("lastModifiedActionCode", lastModifiedActionCode);
        values.put("name", name);
        values.put("autoJoinEnabled", autoJoinEnabled);
        values.put("cityId", cityId);
        values.put("storeClassification", storeClassification);
        values.put("version", version);
        values.put("weatherCode", weatherCode);
        // A null date is written as 0 milliseconds; for example, an unset endDate is stored as 0,
        // which inflateEntity turns into the epoch date.
        long startTime = 0;
        if (getStartDate() != null) {
            startTime = getStartDate().getTime();
        }
        long endTime = 0;
        if (getEndDate() != null) {
            endTime = getEndDate().getTime();
        }
        values.put("endDate", endTime);
        values.put("startDate", startTime);
        return values;
    }

    /**
     * Reads the cursor's current row into a new ContentVO and leaves this instance unchanged, so
     * the DAO can use any instance as a template. The caller must already have moved the cursor
     * onto a row. A null cursor gives null.
     */
    @Override
    public DataSynchRemoteData inflateEntity(Cursor cursor) {
        ContentVO entity = null;
        if (cursor != null) {
            // entity is always null at this point, so every call creates a fresh instance.
            if (entity == null) {
                entity = new ContentVO();
            }
            entity.setBannerUrl(cursor.getString(cursor.getColumnIndex("bannerUrl")));
            entity.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
            entity.setContentId(cursor.getLong(cursor.getColumnIndex("contentId")));
            entity.setContentStatusCode(cursor.getString(cursor.getColumnIndex("contentStatusCode")));
            entity.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
            entity.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            entity.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
            entity.setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")));
            entity.setParentCategoryId(cursor.getLong(cursor.getColumnIndex("parentCategoryId")));
            entity.setCityName(cursor.getString(cursor.getColumnIndex("cityName")));
            entity.setInfoTemplate(cursor.getString(cursor.getColumnIndex("infoTemplate")));
            entity.setPlaceTitle(cursor.getString(cursor.getColumnIndex("placeTitle")));
            entity.setRegionCode(cursor.getString(cursor.getColumnIndex("regionCode")));
            entity.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
            entity.setOfficialSiteUrl(cursor.getString(cursor.getColumnIndex("officialSiteUrl")));
            entity.setLastModifiedActionCode(cursor.getString(cursor.getColumnIndex("lastModifiedActionCode")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setCityId(cursor.getLong(cursor.getColumnIndex("cityId")));
            entity.setStoreClassification(cursor.getInt(cursor.getColumnIndex("storeClassification")));
            entity.setVersion(cursor.getLong(cursor.getColumnIndex("version")));
            entity.setWeatherCode(cursor.getLong(cursor.getColumnIndex("weatherCode")));
            // A stored 0 becomes new Date(0), so dates that were null before storing come back
            // non-null.
            entity.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("startDate"))));
            entity.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("endDate"))));
            // Any nonzero value counts as true: a stored 1 gives true and 0 gives false.
            int autoEnable = cursor.getInt(cursor.getColumnIndex("autoJoinEnabled"));
            if (autoEnable == 0) {
                entity.setAutoJoinEnabled(false);
            } else {
                entity.setAutoJoinEnabled(true);
            }
        }
        return entity;
    }


    @Override
    public String toString() {
        return contentId + " " + name + startDate;
    }

    @Override
    public String getIdColumn() {
        return "contentId";
    }

    /**
     * Two instances are equal when their contentId values match; all other fields are ignored.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null) {
            ContentVO outher = (ContentVO) object;
            if (this.contentId == outher.getContentId()) {
                result = true;
            }

        }
        return result;
    }
}
