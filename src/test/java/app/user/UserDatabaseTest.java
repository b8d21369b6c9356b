package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    /**
     * Every user gets age 20 and the same active date. Calling updateActiveDate with that same
     * value therefore counts as the same day.
     */
    private static UserInfo user(String uid, String realName, String personalId) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setNickName("nick-" + uid);
        user.setRealName(realName);
        user.setPersonalId(personalId);
        user.setAge(20L);
        user.setActiveDate("2026-12-10");
        return user;
    }

    @Test
    public void storesQueriesUpdatesAndDeletesUsers() {
        UserDatabase db = new UserDatabase(RuntimeEnvironment.getApplication());
        db.insertUser(user("u1", "张三", "510623199905064019"));
        db.insertUser(user("u2", "李四", "510623201205064011"));

        assertEquals("u1", db.queryByPersonalId("510623199905064019").getUid());
        assertEquals("510623201205064011", db.queryByRealName("李四").getPersonalId());
        assertEquals("nick-u2", db.queryByUuid("u2").getNickName());
        // Real names come back comma-joined without spaces, in insertion order.
        assertEquals("张三,李四", db.getAllRealNames());

        db.addDailyActiveTime(60000L, "u1");
        db.addDailyActiveTime(30000L, "u1");
        db.addTotalActiveTime(90000L, "u1");
        // The two daily adds of 60000 and 30000 sum to 90000. The total was set by its own call
        // and is not derived from them.
        assertEquals(Long.valueOf(90000L), db.getDailyActiveTime("u1"));
        // the same day keeps the daily time, a new day starts it again; the total stays
        db.updateActiveDate("2026-12-10", "u1");
        assertEquals(Long.valueOf(90000L), db.getDailyActiveTime("u1"));
        db.updateActiveDate("2026-12-11", "u1");
        assertEquals(Long.valueOf(0L), db.getDailyActiveTime("u1"));
        assertEquals(Long.valueOf(90000L), db.getTotalActiveTime("u1"));
        assertEquals("2026-12-11", db.getActiveDate("u1"));

        db.deleteByUuid("u1");
        assertNull(db.queryByUuid("u1"));
        // An empty id matches no row and gives null, not an exception.
        assertNull(db.queryByPersonalId(""));
        db.close();
    }
}
