/*
 * Drives two word-practice sessions from the learn table: a day's lesson, whose step is held in
 * Config.STATE, and a spaced review, whose step is held in Config.G5State. Each session pairs a
 * controller with a fetcher. The controller moves the shared step on once its SQL count finds no
 * rows left with the step's flag at 0. The fetcher returns up to four words selected by that same
 * condition, so it keeps returning those words until their flags change elsewhere. tickReads
 * separately calls passLevel for lesson levels one to four unless the current level's record
 * already lists them.
 */
package co.midatix.brilliant.Views.Learning;

import android.content.Context;
import android.util.Log;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.sqlite.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetWordsList {

    /**
     * Moves Config.STATE at most one step per call along Begin4FirstWords, WrongWords,
     * Reverse4First, WrongReverse, Spell4First, WrongSpell, Listen4First, WrongListen, EndToday. A
     * first-pass step advances when none of today's rows has its pass flag (wPass, rPass, sPass,
     * lPass) at 0. A wrong step advances when none has its matching ws, rs, ss or ls at 0. Any
     * other state, EndToday included, is left as it is.
     */
    public static void stateControllUnit(Context appContext, Database d) {
        if (Config.STATE == UserState.Begin4FirstWords) {
            // Example: with three of today's rows still at wPass 0 the count is 3 and the state
            // stays; once all are passed the count is 0 and the wrong-words step begins.
            if (d.counter("select count(word) from learn where day = " + Config.TODAY_ID + " and wPass =0") == 0)
                Config.SET_STATE(UserState.WrongWords, appContext);
        } else if (Config.STATE == UserState.WrongWords) {
            if (d.counter("select count(word) from learn where day = " + Config.TODAY_ID + " and ws = 0") == 0)
                Config.SET_STATE(UserState.Reverse4First, appContext);
        } else if (Config.STATE == UserState.Reverse4First) {
            if (d.counter("select count(word) from learn where day = " + Config.TODAY_ID + " and rPass =0") == 0)
                Config.SET_STATE(UserState.WrongReverse, appContext);
        } else if (Config.STATE == UserState.WrongReverse) {
            if (d.counter("select count(word) from learn where day = " + Config.TODAY_ID + " and rs = 0") == 0)
                Config.SET_STATE(UserState.Spell4First, appContext);
        } else if (Config.STATE == UserState.Spell4First) {
            if (d.counter("select count(word) from learn where day = " + Config.TODAY_ID + " and sPass =0") == 0)
                Config.SET_STATE(UserState.WrongSpell, appContext);
        } else if (Config.STATE == UserState.WrongSpell) {
            if (d.counter("select count(word) from learn where day = " + Config.TODAY_ID + " and ss = 0") == 0)
                Config.SET_STATE(UserState.Listen4First, appContext);
        } else if (Config.STATE == UserState.Listen4First) {
            if (d.counter("select count(word) from learn where day = " + Config.TODAY_ID + " and lPass =0") == 0)
                Config.SET_STATE(UserState.WrongListen, appContext);
        } else if (Config.STATE == UserState.WrongListen) {
            if (d.counter("select count(word) from learn where day = " + Config.TODAY_ID + " and ls = 0") == 0)
                Config.SET_STATE(UserState.EndToday, appContext);
        }


    }

    /**
     * Returns at most four of today's words for the current Config.STATE. It uses the same flag
     * condition that stateControllUnit counts for that state, so a state yields words only while
     * its controller would not yet move on. States outside the eight practice states, such as
     * EndToday, return the empty list created first.
     */
    public static ArrayList<WordModel> getTodayWords(Context appContext, Database d) {
        ArrayList<WordModel> words = new ArrayList<WordModel>();
        if (Config.STATE == UserState.Begin4FirstWords) {
            words = d.getWords(" where id in (select word from learn where day = " + Config.TODAY_ID + " and wPass =0) limit 4");
        } else if (Config.STATE == UserState.Reverse4First) {
            words = d.getWords(" where id in (select word from learn where day = " + Config.TODAY_ID + " and rPass =0) limit 4");
        } else if (Config.STATE == UserState.Spell4First) {
            words = d.getWords(" where id in (select word from learn where day = " + Config.TODAY_ID + " and sPass =0) limit 4");
        } else if (Config.STATE == UserState.Listen4First) {
            words = d.getWords(" where id in (select word from learn where day = " + Config.TODAY_ID + " and lPass =0) limit 4");
        } else if (Config.STATE == UserState.WrongWords) {
            words = d.getWords(" where id in (select word from learn where day = " + Config.TODAY_ID + " and ws = 0) limit 4");
        } else if (Config.STATE == UserState.WrongReverse) {
            words = d.getWords(" where id in (select word from learn where day = " + Config.TODAY_ID + " and rs = 0) limit 4");
        } else if (Config.STATE == UserState.WrongSpell) {
            words = d.getWords(" where id in (select word from learn where day = " + Config.TODAY_ID + " and ss = 0) limit 4");
        } else if (Config.STATE == UserState.WrongListen) {
            words = d.getWords(" where id in (select word from learn where day = " + Config.TODAY_ID + " and ls = 0) limit 4");
        }
        return words;
    }

    // Review words are due 2, 4, 8 or 16 days after their last pass, depending on the pass count
    public static void g5StateControllUnit(Context appContext, Database d) {
        // 1 moves to 2 once no word is due for its wPass review, and 2 moves to 9 once no word
        // reviewed today still has ws at 0. 3 to 8, reached only by Skip, move on by one once
        // getPastDaysWords has no words for them. 9 is left as it is.
        String currentDate = HTime.getFullDate();
        // Example: wPass 3 with wd ten days before the current date gives 10 >= 8, so the word
        // counts and the state stays at 1. Rows with wPass 0 or above 4 never count.
        if (Config.G5State == 1) {
            if (d.counter("select count(word) from learn " +
                    "where (wPass = 1 and  ( julianday('" + currentDate + "') - julianday(wd)) >= 2 ) " +
                    " or (wPass = 2 and  ( julianday('" + currentDate + "') - julianday(wd)) >= 4 ) " +
                    "or (wPass = 3 and  ( julianday('" + currentDate + "') - julianday(wd)) >= 8 ) " +
                    "or (wPass = 4 and  ( julianday('" + currentDate + "') - julianday(wd)) >= 16 ) ") == 0)
                Config.G5State = 2;

        } else if (Config.G5State == 2) {
            // Counts rows whose wd gives a julianday difference of exactly 0 from the current date
            // and whose ws is still 0.
            if (d.counter("select count(word) from learn " +
                    "where (wPass = 1 and  ( julianday('" + currentDate + "') - julianday(wd)) = 0 and ws =0) " +
                    " or (wPass = 2 and  ( julianday('" + currentDate + "') - julianday(wd)) = 0 and ws =0) " +
                    "or (wPass = 3 and  ( julianday('" + currentDate + "') - julianday(wd)) = 0 and ws =0) " +
                    "or (wPass = 4 and  ( julianday('" + currentDate + "') - julianday(wd)) = 0 and ws =0)") == 0)
                Config.G5State = 9;

        } else if (Config.G5State > 2 && Config.G5State < 9) {
            // Without this the searches that call this until G5State is 9 would never end.
            if (getPastDaysWords(appContext, d).size() == 0)
                Config.G5State++;
        }
        // Logged on every call, whether or not the state changed.
        Log.d("heyhey", "the state for g5 is: " + Config.G5State);


    }


    /**
     * Returns up to four words for the review step in Config.G5State. Odd steps 1, 3, 5 and 7 pick
     * words that are due by the pass count and date pair wPass/wd, rPass/rd, sPass/sd or lPass/ld.
     * Even steps 2, 4, 6 and 8 pick words of the same pair whose date is the current date and
     * whose ws, rs, ss or ls is 0. Steps 1 and 2 match what g5StateControllUnit counts. Step 9, or
     * any other value, returns an empty list.
     */
    public static ArrayList<WordModel> getPastDaysWords(Context appContext, Database d) {
        // Read once so every clause of the query compares against the same date.
        String currentDate = HTime.getFullDate();
        ArrayList<WordModel> words = new ArrayList<WordModel>();
        if (Config.G5State == 1) {
            words = d.getWords(" where " +
                    "id in (select word from learn " +
                    "where (wPass = 1 and  ( julianday('" + currentDate + "') - julianday(wd)) >= 2 ) " +
                    " or (wPass = 2 and  ( julianday('" + currentDate + "') - julianday(wd)) >= 4 ) " +
                    "or (wPass = 3 and  ( julianday('" + currentDate + "') - julianday(wd)) >= 8 ) " +
                    "or (wPass = 4 and  ( julianday('" + currentDate + "') - julianday(wd)) >= 16 ) ) limit 4");

        } else if (Config.G5State == 2) {
            words = d.getWords(" where " +
                    "id in (select word from learn " +
                    "where (wPass = 1 and  (julianday('" + currentDate + "') - julianday(wd)) = 0 and ws =0) " +
                    "or (wPass = 2 and  (julianday('" + currentDate + "') - julianday(wd)) = 0 and ws =0) " +
                    "or (wPass = 3 and  (julianday('" + currentDate + "') - julianday(wd)) = 0 and ws =0) " +
                    "or (wPass = 4 and  (julianday('" + currentDate + "') - julianday(wd)) = 0 and ws =0) ) limit 4");

        } else if (Config.G5State == 3) {
            // Example: rPass 2 with rd five days back gives 5 >= 4, so the word is due; with rd
            // three days back it is not.
            words = d.getWords(" where " +
                    "id in (select word from learn " +
                    "where (rPass = 1 and  (julianday('" + currentDate + "') - julianday(rd)) >= 2 ) " +
                    " or (rPass = 2 and  (julianday('" + currentDate + "') - julianday(rd)) >= 4 ) " +
                    "or " +
                    " (rPass = 3 and  (julianday('" + currentDate + "') - julianday(rd)) >= 8 ) " +
                    "or (rPass = 4 and  (julianday('" + currentDate + "') - julianday(rd)) >= 16 ) ) limit 4");

        } else if (Config.G5State == 4) {
            // The difference must be exactly 0, so only rows whose rd gives the same julianday as
            // the current date match.
            words = d.getWords(" where " +
                    "id in (select word from learn " +
                    "where (rPass = 1 and  (julianday('" + currentDate + "') - julianday(rd)) = 0 " +
                    "and rs =0) " +
                    "or (rPass = 2 and  (julianday('" + currentDate + "') - julianday(rd)) = 0 " +
                    "and rs =0) " +
                    "or (rPass = 3 and  (julianday('" + currentDate + "') - julianday(rd)) = 0 and rs =0) " +
                    "or (rPass = 4 and  (julianday('" + currentDate + "') - julianday(rd)) = 0 and rs =0) ) limit 4");

        } else if (Config.G5State == 5) {
            words = d.getWords(" where " +
                    "id in (select word from learn " +
                    "where (sPass = 1 and  (julianday('" + currentDate + "') - julianday(sd)) >= 2 ) " +
                    " or (sPass = 2 and  (julianday('" + currentDate + "') - julianday(sd)) >= 4 ) " +
                    "or " +
                    " (sPass = 3 and  (julianday('" + currentDate + "') - julianday(sd)) >= 8 ) " +
                    "or (sPass = 4 and  (julianday('" + currentDate + "') - julianday(sd)) >= 16 ) ) limit 4");

        } else if (Config.G5State == 6) {
            words = d.getWords(" where " +
                    "id in (select word from learn " +
                    "where (sPass = 1 and  (julianday('" + currentDate + "') - julianday(sd)) = 0 and ss =0) " +
                    "or " +
                    "(sPass = 2 and  (julianday('" + currentDate + "') - julianday(sd)) = 0 and ss =0) " +
                    "or (sPass = 3 and  (julianday('" + currentDate + "') - julianday(sd)) = 0 and ss =0) " +
                    "or " +
                    "(sPass = 4 and  (julianday('" + currentDate + "') - julianday(sd)) = 0 and ss =0) ) limit 4");

        } else if (Config.G5State == 7) {
            words = d.getWords(" where " +
                    "id in (select word from learn " +
                    "where (lPass = 1 and  (julianday('" + currentDate + "') - julianday(ld)) >= 2 ) " +
                    " or (lPass = 2 and  (julianday('" + currentDate + "') - julianday(ld)) >= 4 ) " +
                    "or (lPass = 3 and  (julianday('" + currentDate + "') - julianday(ld)) >= 8 ) " +
                    "or (lPass = 4 and  (julianday('" + currentDate + "') - julianday(ld)) >= 16 ) ) limit 4");

        } else if (Config.G5State == 8) {
            words = d.getWords(" where " +
                    "id in (select word from learn " +
                    "where (lPass = 1 and  (julianday('" + currentDate + "') - julianday(ld)) = 0 and ls =0) " +
                    " or (lPass = 2 and  (julianday('" + currentDate + "') - julianday(ld)) = 0 and ls =0) " +
                    "or (lPass = 3 and  (julianday('" + currentDate + "') - julianday(ld)) = 0 and ls =0) " +
                    "or (lPass = 4 and  (julianday('" + currentDate + "') - julianday(ld)) = 0 and ls =0) ) limit 4");

        }

        return words;
    }

    /**
     * Calls d.passLevel for each level from 1 to 4 that the current Config.LEVEL's dash-separated
     * record does not list. Example: LEVEL 2 with level2 "1-3" splits to ["1", "3"], so
     * passLevel(2) and passLevel(4) run. A LEVEL outside 1 to 5 leaves the list empty, so all four
     * are passed. It opens its own Database and closes it after the loop.
     */
    public static void tickReads(Context appContext) {
        List<String> passed = new ArrayList<String>();
        if (Config.LEVEL == 1) passed = Arrays.asList(Config.level1.split("-"));
        else if (Config.LEVEL == 2) passed = Arrays.asList(Config.level2.split("-"));
        else if (Config.LEVEL == 3) passed = Arrays.asList(Config.level3.split("-"));
        else if (Config.LEVEL == 4) passed = Arrays.asList(Config.level4.split("-"));
        else if (Config.LEVEL == 5) passed = Arrays.asList(Config.level5.split("-"));

        Database d = new Database(appContext);
        d.open();
        for (int i = 1; i <= 4; i++) {
            // Matching is by exact string, so an entry such as " 2" or "02" does not count as 2.
            if (!passed.contains("" + i)) {
                Log.d("heyhey", "calling passLevel: " + i);
                d.passLevel(i);
            }
        }

        d.close();
    }

}
