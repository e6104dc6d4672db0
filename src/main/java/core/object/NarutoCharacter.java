/*
 * Plain holder for one character's text and image fields, each starting as an empty string so
 * getters return non-null values unless a setter is passed null.
 */
package core.object;

/**
 * It does not implement Serializable, unlike Chapter, so it cannot go through Java object
 * serialization as written.
 */
public class NarutoCharacter {
    /**
     * Setters store the value as given, with no checks or trimming, and getters return the field
     * directly, which exposes nothing mutable because String is immutable.
     */
    private String name = "";
    private String img1 = "";

    private String img2 = "";

    private String statImg = "";
    private String personalData = "";
    private String appear = "";
    private String totalStat = "";
    private String latenPotential = "";
    private String luck = "";
    private String statInfor = "";
    private String spoilers = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }


    public String getPersonalData() {
        return personalData;
    }

    public void setPersonalData(String personalData) {
        this.personalData = personalData;
    }

    public String getAppear() {
        return appear;
    }

    public void setAppear(String appear) {
        this.appear = appear;
    }

    public String getTotalStat() {
        return totalStat;
    }

    public void setTotalStat(String totalStat) {
        this.totalStat = totalStat;
    }

    public String getLatenPotential() {
        return latenPotential;
    }

    public void setLatenPotential(String latenPotential) {
        this.latenPotential = latenPotential;
    }

    public String getLuck() {
        return luck;
    }

    public void setLuck(String luck) {
        this.luck = luck;
    }

    public String getStatImg() {
        return statImg;
    }

    public void setStatImg(String statImg) {
        this.statImg = statImg;
    }

    public String getStatInfor() {
        return statInfor;
    }

    public void setStatInfor(String statInfor) {
        this.statInfor = statInfor;
    }

    public String getSpoilers() {
        return spoilers;
    }

    public void setSpoilers(String spoilers) {
        this.spoilers = spoilers;
    }
}
