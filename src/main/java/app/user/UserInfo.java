/*
 * Mutable holder for one user's identity and play-time data, with one getter and setter per field
 * and no validation, so any value or null can be stored.
 */
package app.user;

public class UserInfo {
    private String uid;
    private String nickName;
    private String realName;
    private String personalId;
    /**
     * The Long fields start at 0 rather than null. The setters accept null, though, so a reader
     * can still get null after a caller sets it.
     */
    private Long age = 0L;
    private Long firstInTime = 0L;
    /**
     * activeDate has no default and stays null until set.
     */
    private String activeDate;
    private Long dailyActiveTime = 0L;
    private Long totalActiveTime = 0L;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public Long getFirstInTime() {
        return firstInTime;
    }

    public void setFirstInTime(Long firstInTime) {
        this.firstInTime = firstInTime;
    }

    public String getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }

    public Long getDailyActiveTime() {
        return dailyActiveTime;
    }

    public void setDailyActiveTime(Long dailyActiveTime) {
        this.dailyActiveTime = dailyActiveTime;
    }

    public Long getTotalActiveTime() {
        return totalActiveTime;
    }

    public void setTotalActiveTime(Long totalActiveTime) {
        this.totalActiveTime = totalActiveTime;
    }
}
