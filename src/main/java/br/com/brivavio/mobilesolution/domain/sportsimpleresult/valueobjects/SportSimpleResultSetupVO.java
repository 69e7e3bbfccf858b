/*
 * Serializable pair of nullable Boolean flags for male and female, read and written through plain
 * accessors.
 */
package br.com.brivavio.mobilesolution.domain.sportsimpleresult.valueobjects;

import java.io.Serializable;

public class SportSimpleResultSetupVO implements Serializable {

    private static final long serialVersionUID = 3393722676321332929L;

    /**
     * Bean introspection takes the property names male and female from getMale and getFemale, not
     * from these capitalized fields; null is a third state apart from false.
     */
    private Boolean Male;
    private Boolean Female;

    public Boolean getMale() {
        return Male;
    }

    public Boolean getFemale() {
        return Female;
    }

    public void setMale(Boolean male) {
        Male = male;
    }

    public void setFemale(Boolean female) {
        Female = female;
    }

}
