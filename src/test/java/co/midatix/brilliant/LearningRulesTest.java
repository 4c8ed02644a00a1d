/*
 * Checks the scheduling rules in GetWordsList and RemidConfig directly against the shipped
 * database. It covers how the day's state steps forward, which words the G5 review picks by the
 * days since their last pass, how the remind list serves words in batches, and which steps
 * tickReads marks as passed for a level. Each test first opens and closes the database so that the
 * file exists, then writes learn rows with SQL and calls the rules.
 */
package co.midatix.brilliant;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.Views.Learning.GetWordsList;
import co.midatix.brilliant.Views.Learning.RemidConfig;
import co.midatix.brilliant.sqlite.Database;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static co.midatix.brilliant.Conf.UserState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the learning day rests on, over the database the app ships. */
public class LearningRulesTest extends LearningTestCase {

    static List<Integer> ids(List<WordModel> words) {
        // Ids are kept in list order, so the assertions also check the order of the words.
        return words.stream().map(w -> w.id).collect(Collectors.toList());
    }

    @Test
    public void stateChainStepsOnOnlyWhenNoRowOfTodayIsLeftForTheStep() {
        // Opening and closing the database once creates its file before the raw SQL writes to it.
        db().close();
        rows("", 1, 2, 3, 4, 5);
        // A row from another day (99) must never appear among today's words.
        sql("insert into learn (word, day) values (6, 99)");
        // Pass and flag columns alternate, and each one is paired with the chain state at the same
        // index. A step is complete once that column is 1 on all of today's rows.
        String[] columns = {"wPass", "ws", "rPass", "rs", "sPass", "ss", "lPass", "ls"};
        UserState[] chain = {Begin4FirstWords, WrongWords, Reverse4First, WrongReverse, Spell4First, WrongSpell, Listen4First,
                WrongListen, EndToday};
        Config.STATE = chain[0];
        Database d = db();
        for (int i = 0; i < 8; i++) {
            // With five words served in batches of four, the first batch is words 1 to 4 and the
            // next is word 5 alone.
            assertEquals(Arrays.asList(1, 2, 3, 4), ids(GetWordsList.getTodayWords(app, d)));
            sql("update learn set " + columns[i] + " = 1 where word < 5");
            GetWordsList.stateControllUnit(app, d);
            assertEquals(chain[i], Config.STATE);
            assertEquals(Arrays.asList(5), ids(GetWordsList.getTodayWords(app, d)));
            sql("update learn set " + columns[i] + " = 1 where word = 5");
            GetWordsList.stateControllUnit(app, d);
            // The state moves to the next link only once word 5 is marked too; marking words 1 to
            // 4 alone keeps it where it was.
            assertEquals(chain[i + 1], Config.STATE);
        }
        // At EndToday, a further call keeps the state there and today's list stays empty.
        GetWordsList.stateControllUnit(app, d);
        assertEquals(EndToday, Config.STATE);
        assertTrue(GetWordsList.getTodayWords(app, d).isEmpty());
        d.close();
    }

    @Test
    public void g5TakesWordsDue2_4_8_16DaysAfterTheirPassThenTheOnesMissedToday() {
        db().close();
        LocalDate today = LocalDate.now();
        // word, wPass, days since: each pass count is due on its day and not the day before
        int[][] learned = {{1, 1, 2}, {2, 1, 1}, {3, 2, 4}, {4, 2, 3}, {5, 3, 8}, {6, 3, 7}, {7, 4, 16}, {8, 4, 15}, {9, 0, 30}};
        for (int[] l : learned) {
            sql("insert into learn (word, day, wPass, wd, ws) values (" + l[0] + ", 0, " + l[1] + ", '" + today.minusDays(l[2]) + "', 1)");
        }
        Database d = db();
        GetWordsList.g5StateControllUnit(app, d);
        assertEquals(1, Config.G5State);
        assertEquals(Arrays.asList(1, 3, 5, 7), ids(GetWordsList.getPastDaysWords(app, d)));

        // Reviewed today, 5 and 7 answered wrong: the same-day step takes just those.
        sql("update learn set wd = '" + today + "', ws = (word < 5) where word in (1, 3, 5, 7)");
        GetWordsList.g5StateControllUnit(app, d);
        assertEquals(2, Config.G5State);
        assertEquals(Arrays.asList(5, 7), ids(GetWordsList.getPastDaysWords(app, d)));
        sql("update learn set ws = 1");
        GetWordsList.g5StateControllUnit(app, d);
        // With no wrong answers left, the state jumps to 9 and nothing more is served.
        assertEquals(9, Config.G5State);
        assertTrue(GetWordsList.getPastDaysWords(app, d).isEmpty());
        d.close();
    }

    @Test
    public void remindServesTodaysWordsInBatchesOfFourThenTheMissedOnes() {
        db().close();
        // Ten words for today and one for another day; the word from the other day must not appear
        // in any batch.
        rows("", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        sql("insert into learn (word, day) values (11, 99)");
        RemidConfig.set(app);
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(RemidConfig.getWords(app)));
        RemidConfig.stateControll();
        assertEquals(Arrays.asList(5, 6, 7, 8), ids(RemidConfig.getWords(app)));
        RemidConfig.stateControll();
        List<WordModel> last = RemidConfig.getWords(app);
        // The third batch holds the remaining two words, and the state stays at 1 through all the
        // batches.
        assertEquals(Arrays.asList(9, 10), ids(last));
        assertEquals(1, RemidConfig.RemindState);
        // A word added to wrons moves the next step to state 2, which serves only that word; the
        // step after it ends at 9.
        RemidConfig.wrons.add(last.get(0));
        RemidConfig.stateControll();
        assertEquals(2, RemidConfig.RemindState);
        assertEquals(Arrays.asList(9), ids(RemidConfig.getWords(app)));
        RemidConfig.stateControll();
        assertEquals(9, RemidConfig.RemindState);
    }

    @Test
    public void tickReadsPassesTheStepsTheLevelStringLeavesOut() {
        db().close();
        rows("", 1, 16);
        // passes and flags as digits: wPass rPass sPass lPass, ws rs ss ls
        String passes = "select wPass * 1000 + rPass * 100 + sPass * 10 + lPass from learn where word = ";
        // Each digit is one column. For example, 404 means wPass 0, rPass 4, sPass 0 and lPass 4,
        // so level string "1-3" left out steps 2 and 4, and those were passed with flags set
        // (101).
        String flags = "select ws * 1000 + rs * 100 + ss * 10 + ls from learn where word = ";
        Config.LEVEL = 1;
        Config.level1 = "1-3";
        GetWordsList.tickReads(app);
        assertEquals(404, num(passes + 1));
        assertEquals(101, num(flags + 1));
        // Word 16 is left alone while LEVEL is 1. With LEVEL 2 and the string "1-2", it gets sPass
        // and lPass 4. The level 5 string "1-2-3-4" leaves nothing out, so word 59 stays 0.
        assertEquals(0, num(passes + 16));
        Config.LEVEL = 2;
        GetWordsList.tickReads(app);
        assertEquals(44, num(passes + 16));
        assertEquals(11, num(flags + 16));
        Config.LEVEL = 5;
        rows("", 59);
        GetWordsList.tickReads(app);
        assertEquals(0, num(passes + 59));
    }
}
