/*
 * Holds a reminder session in static lists. set loads all of today's words into words and copies
 * them into reverse, write and listen, while wrons starts empty. RemindState picks the list that
 * getWords takes batches of up to four from, and stateControll moves the state on when that list
 * runs dry. set must run before getWords or stateControll, and again after removeAll, because both
 * methods dereference the lists without null checks.
 */
package co.midatix.brilliant.Views.Learning;

import android.content.Context;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.sqlite.Database;

import java.util.ArrayList;

public class RemidConfig {

    public static ArrayList<WordModel> words;
    public static ArrayList<WordModel> reverse;
    public static ArrayList<WordModel> write;
    public static ArrayList<WordModel> listen;
    public static ArrayList<WordModel> wrons;
    public static ArrayList<WordModel> current = new ArrayList<WordModel>();

    /**
     * Starts at 1. States 1, 3, 5 and 7 read words, reverse, write and listen, while states 2, 4,
     * 6 and 8 all read wrons.
     */
    public static int RemindState = 1;

    public static boolean Remind;

    public static void removeAll() {
        words = null;
        reverse = null;
        write = null;
        listen = null;
        wrons = null;
        current = null;
    }

    /**
     * Each odd state moves to the next even state once its list is empty. State 2 moves to 9 once
     * wrons is empty, and states 4, 6, 8 and 9 are not changed here.
     */
    public static void stateControll() {
        if (RemindState == 1) {
            if (words.size() == 0) RemindState = 2;
        } else if (RemindState == 3) {
            if (reverse.size() == 0) RemindState = 4;
        } else if (RemindState == 5) {
            if (write.size() == 0) RemindState = 6;
        } else if (RemindState == 7) {
            if (listen.size() == 0) RemindState = 8;
        } else if (RemindState == 2) {
            if (wrons.size() == 0) RemindState = 9;
        }

    }

    /**
     * Removes and returns up to four words from the front of the current state's list. Example:
     * ten words come back as 4, 4, then 2, after which the field holds a new empty list. When four
     * or fewer remain, the list object itself is handed over and the field is replaced, so the
     * caller owns it.
     */
    public static ArrayList<WordModel> getWords(Context appContext) {
        ArrayList<WordModel> list = new ArrayList<WordModel>();

        if (RemindState == 1) {
            if (words.size() > 4) {
                list = new ArrayList<WordModel>(words.subList(0, 4));
                for (int i = 0; i < 4; i++)
                    words.remove(0);
            } else {
                list = words;
                words = new ArrayList<WordModel>();
            }
        } else if (RemindState == 3) {
            if (reverse.size() > 4) {
                list = new ArrayList<WordModel>(reverse.subList(0, 4));
                for (int i = 0; i < 4; i++)
                    reverse.remove(0);
            } else {
                list = reverse;
                reverse = new ArrayList<WordModel>();
            }
        } else if (RemindState == 5) {
            if (write.size() > 4) {
                list = new ArrayList<WordModel>(write.subList(0, 4));
                for (int i = 0; i < 4; i++)
                    write.remove(0);
            } else {
                list = write;
                write = new ArrayList<WordModel>();
            }
        } else if (RemindState == 7) {
            if (listen.size() > 4) {
                list = new ArrayList<WordModel>(listen.subList(0, 4));
                for (int i = 0; i < 4; i++)
                    listen.remove(0);
            } else {
                list = listen;
                listen = new ArrayList<WordModel>();
            }
        } else if (RemindState == 2 || RemindState == 4 || RemindState == 6 || RemindState == 8) {
            if (wrons.size() > 4) {
                list = new ArrayList<WordModel>(wrons.subList(0, 4));
                for (int i = 0; i < 4; i++)
                    wrons.remove(0);
            } else {
                list = wrons;
                wrons = new ArrayList<WordModel>();
            }
        }

        return list;

    }


    /**
     * Emptying wrons makes the next stateControll call in state 2 move to 9.
     */
    public static void skip() {
        wrons = new ArrayList<WordModel>();
    }

    public static void set(Context appContext) {
        Database d = new Database(appContext);
        d.open();
        words = d.getWords(" where id in (select word from learn where day = " + Config.TODAY_ID + ")");
        d.close();
        reverse = new ArrayList<WordModel>(words);
        write = new ArrayList<WordModel>(words);
        listen = new ArrayList<WordModel>(words);
        wrons = new ArrayList<WordModel>();
    }
}
