/*
 * Checks that LogCategory logs under its tag at each of the five levels in call order. Arguments
 * are formatted into the message, and a message with no arguments, such as "100% done", comes out
 * as written.
 */
package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import jp.galdenia.util.LogCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogCategoryTest {

	@Test
	public void logsFormattedMessagesAtEachLevel() {
		LogCategory log = new LogCategory("reader");
		log.d("page %d of %s", 2, "611");
		log.e("100% done");
		// For the i and v calls, only the level is checked.
		log.i("i");
		log.v("v");
		log.w("w %s", "x");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("reader");
		assertEquals(5, logs.size());
		assertEquals("page 2 of 611", logs.get(0).msg);
		assertEquals(Log.DEBUG, logs.get(0).type);
		assertEquals("100% done", logs.get(1).msg);
		assertEquals(Log.ERROR, logs.get(1).type);
		assertEquals(Log.INFO, logs.get(2).type);
		assertEquals(Log.VERBOSE, logs.get(3).type);
		assertEquals("w x", logs.get(4).msg);
		assertEquals(Log.WARN, logs.get(4).type);
	}
}
