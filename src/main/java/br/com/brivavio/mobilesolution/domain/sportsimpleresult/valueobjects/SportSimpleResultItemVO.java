/*
 * Serializable bean holding one athlete's row in a sport result: identity and bib fields, team and
 * category, gun and chip times, age, finishing positions and finisher counts, and a content id.
 * Every member is a plain field read or write with no checks or derived values, so a getter
 * returns whatever was last set and returns null until then.
 */
package br.com.brivavio.mobilesolution.domain.sportsimpleresult.valueobjects;

import java.io.Serializable;

public class SportSimpleResultItemVO implements Serializable {

    /**
     * Java serialization compares this value with the one recorded in a serialized stream, so
     * changing it makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6670207889799104673L;

    private Long sportSimpleResultItemId;
    private String atlheticName;
    private String atlheticNumber;
    private String category;
    private String teamName;
    /**
     * Both times are kept as text, so this class does no parsing or arithmetic on them; comparing
     * two of them as strings orders them by characters, not by duration.
     */
    private String gunTime;
    private String chipTime;
    private String gender;
    private String atlheticDocument;

    /**
     * Numeric fields use Long wrappers, so null marks a missing value; unboxing one into a long
     * while it is null throws NullPointerException.
     */
    private Long atlheticAge;
    private Long positionGeneral;
    private Long positionGender;
    private Long postionCategory;

    /**
     * Each finishers count lines up with the position of the same scope (general, gender,
     * category), but nothing here checks that a position lies within its count.
     */
    private Long finishersGeneral;
    private Long finishersGender;
    private Long finishersCategory;

    private Long contentId;

    public Long getContentId() {
        return contentId;
    }

    public Long getSportSimpleResultItemId() {
        return sportSimpleResultItemId;
    }

    public String getAtlheticName() {
        return atlheticName;
    }

    public String getAtlheticNumber() {
        return atlheticNumber;
    }

    public String getCategory() {
        return category;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getGunTime() {
        return gunTime;
    }

    public String getChipTime() {
        return chipTime;
    }

    public String getGender() {
        return gender;
    }

    public String getAtlheticDocument() {
        return atlheticDocument;
    }

    public Long getAtlheticAge() {
        return atlheticAge;
    }

    public Long getPositionGeneral() {
        return positionGeneral;
    }

    public Long getPositionGender() {
        return positionGender;
    }

    public Long getPostionCategory() {
        return postionCategory;
    }

    public Long getFinishersGeneral() {
        return finishersGeneral;
    }

    public Long getFinishersGender() {
        return finishersGender;
    }

    public Long getFinishersCategory() {
        return finishersCategory;
    }

    /**
     * Setters assign the argument directly, accepting null and any value without validation.
     */
    public void setAtlheticName(String atlheticName) {
        this.atlheticName = atlheticName;
    }

    public void setAtlheticNumber(String atlheticNumber) {
        this.atlheticNumber = atlheticNumber;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setGunTime(String gunTime) {
        this.gunTime = gunTime;
    }

    public void setChipTime(String chipTime) {
        this.chipTime = chipTime;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAtlheticDocument(String atlheticDocument) {
        this.atlheticDocument = atlheticDocument;
    }

    public void setAtlheticAge(Long atlheticAge) {
        this.atlheticAge = atlheticAge;
    }

    public void setPositionGeneral(Long positionGeneral) {
        this.positionGeneral = positionGeneral;
    }

    public void setPositionGender(Long positionGender) {
        this.positionGender = positionGender;
    }

    public void setPostionCategory(Long postionCategory) {
        this.postionCategory = postionCategory;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public void setSportSimpleResultItemId(Long sportSimpleResultItemId) {
        this.sportSimpleResultItemId = sportSimpleResultItemId;
    }

    public void setFinishersGeneral(Long finishersGeneral) {
        this.finishersGeneral = finishersGeneral;
    }

    public void setFinishersGender(Long finishersGender) {
        this.finishersGender = finishersGender;
    }

    public void setFinishersCategory(Long finishersCategory) {
        this.finishersCategory = finishersCategory;
    }
}
