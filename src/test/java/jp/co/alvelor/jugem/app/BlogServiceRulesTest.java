/*
 * Calls the blog service directly through DefaultJugem and asserts its status codes and entry
 * listings. One test covers sign-up, password checks and taken names. The other posts three dated
 * entries to one account and checks how listing filters by state, orders by date and applies the
 * count limit. Each test uses its own account ids, so the two do not share server data.
 */
package jp.co.alvelor.jugem.app;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.Jugem;
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.HasIDResult;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blog service's rules the jobs rest on, through the app's own client. */
@RunWith(RobolectricTestRunner.class)
public class BlogServiceRulesTest {

    private final Jugem jugem = new DefaultJugem();

    @Test
    public void accountsPasswordsAndTakenNames() throws Exception {
        // The later checks pass with the MD5 of "pass" followed by the id, so the test relies on
        // sign-up having set that password.
        assertEquals(200, jugem.setupBlog(Screens.signup("rules001", "rules001")).getCode());
        JugemResult hasId = jugem.hasID("rules001", JUGEMUtil.md5("passrules001"));
        assertEquals(200, hasId.getCode());
        assertEquals("rules001.blog.example", ((HasIDResult) hasId.getResultObject()).getDomain());
        // An existing id with the wrong password gives 506, and an unknown id gives 507.
        assertEquals(506, jugem.hasID("rules001", JUGEMUtil.md5("wrong")).getCode());
        assertEquals(507, jugem.hasID("nobody99", JUGEMUtil.md5("passnobody99")).getCode());
        // Reusing the id gives 520. Reusing the second sign-up argument under a new id gives 522.
        assertEquals(520, jugem.setupBlog(Screens.signup("rules001", "other001")).getCode());
        assertEquals(522, jugem.setupBlog(Screens.signup("rules002", "rules001")).getCode());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void postedEntriesAreListedNewestFirstByState() throws Exception {
        jugem.setupBlog(Screens.signup("rules003", "rules003"));
        String password = JUGEMUtil.md5("passrules003");
        Calendar when = Calendar.getInstance();
        // set() leaves the milliseconds of the current time in place, so both dates carry the same
        // leftover milliseconds.
        when.set(2026, Calendar.MARCH, 7, 9, 5, 0);
        Date older = when.getTime();
        when.set(2026, Calendar.APRIL, 1, 18, 30, 0);
        Date newer = when.getTime();
        post(password, "Older", EntryState.Public, older);
        post(password, "Newer", EntryState.Public, newer);
        post(password, "Closed one", EntryState.Close, newer);

        // Three entries were posted, but the Public filter returns two, because the closed entry
        // is excluded even though it shares the newest date.
        List<Entry> listed = (List<Entry>) jugem.getAllEntries("rules003", password, EntryState.Public, 30).getResultObject();
        assertEquals(2, listed.size());
        assertEquals("Newer", listed.get(0).getTitle());
        assertEquals(EntryState.Public, listed.get(0).getState());
        // Compares whole seconds (getTime() / 1000), so the leftover milliseconds from Calendar do
        // not decide the result.
        assertEquals(newer.getTime() / 1000, listed.get(0).getCreateOn().getTime() / 1000);
        assertEquals("Older", listed.get(1).getTitle());
        List<Entry> closed = (List<Entry>) jugem.getAllEntries("rules003", password, EntryState.Close, 30).getResultObject();
        assertEquals("Closed one", closed.get(0).getTitle());
        assertEquals(EntryState.Close, closed.get(0).getState());
        // The last argument caps the list, so a limit of 1 returns only one of the two public
        // entries.
        assertEquals(1, ((List<Entry>) jugem.getAllEntries("rules003", password, EntryState.Public, 1).getResultObject()).size());
    }

    /**
     * Always posts to the rules003 account. The 200 check stops the test at the post that failed,
     * not later at the listing.
     */
    private void post(String password, String title, EntryState state, Date date) throws Exception {
        Entry entry = new Entry();
        entry.setTitle(title);
        entry.setDescription("Body of " + title);
        entry.setState(state);
        entry.setCreateOn(date);
        assertEquals(200, jugem.postNewEntry("rules003", password, entry).getCode());
    }
}
