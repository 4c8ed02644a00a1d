/*
 * Gives the app's SQLite word-learning data, held in a prebuilt file copied from the assets, to
 * the rest of the program. useable() puts the file in place, open() opens it read-write into mydb,
 * and every query, insert and update then works through that one handle until close(). Queries
 * append a caller-supplied clause to a fixed SELECT and map cursor columns by position into model
 * objects. getWords also reads each word's learn row, and passLevel updates learn rows chosen by
 * Config.LEVEL and Config.TODAY_ID.
 */
package co.midatix.brilliant.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.Models.DayModel;
import co.midatix.brilliant.Models.LearnModel;
import co.midatix.brilliant.Models.TopicModel;
import co.midatix.brilliant.Models.WordModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

	/**
	 * Null until open() runs; every query, insert and update method reads it.
	 */
	private SQLiteDatabase mydb;
	private final Context context;
	/**
	 * PATH + NAME is the one file path shared by checkdb, copydatabase and open.
	 */
	public final String PATH = "data/data/co.hyber.brilliant/databases/";
	public final String NAME = "bright";

	public Database(Context context) {
		// onCreate and onUpgrade are empty, so the helper never builds or migrates tables; the
		// schema comes only from the copied asset.
		super(context, "bright", null, 2);
		this.context = context;
		File file = new File(PATH);
		// The directory must exist before copydatabase can create its output file there; mkdir
		// creates only the last level of the path.
		if (!file.exists()) {
			file.mkdir();
		}
	}

	// Copies the bundled database from the assets when none exists yet.
	public void useable() {
		boolean db_exist = checkdb();
		if (!db_exist) {
			this.getReadableDatabase();
			try {
				copydatabase();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Streams the asset named NAME over any file at PATH + NAME in 1024-byte chunks; a 2500-byte
	 * asset takes reads of 1024, 1024 and 452 bytes before read returns -1 and the loop ends.
	 */
	public void copydatabase() throws IOException {
		OutputStream output = new FileOutputStream(PATH + NAME);
		byte[] buffer = new byte[1024];
		int lenght = 0;
		InputStream input = context.getAssets().open(NAME);

		while ((lenght = input.read(buffer)) > 0) {
			output.write(buffer, 0, lenght);
		}
		input.close();
		output.flush();
		output.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Must follow useable(), because the file has to exist for a read-write open; nothing here
	 * creates tables.
	 */
	public void open() {
		mydb = SQLiteDatabase.openDatabase(PATH + NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public void close() {
		// open() must have run first, since mydb is only assigned there. super.close() also closes
		// the helper's own database that useable() opened.
		mydb.close();
		super.close();
	}

	/**
	 * Tests existence by trying a read-only open of PATH + NAME rather than checking the file
	 * itself.
	 */
	public boolean checkdb() {
		SQLiteDatabase checkdb = null;
		try {
			String myPath = PATH + NAME;
			checkdb = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException e) {

		}
		// Any SQLException while opening is reported as no database. The handle was only for the
		// check, so it is closed again.
		if (checkdb != null) checkdb.close();
		return checkdb != null;
	}

	/**
	 * The where string is appended verbatim, so it must carry its own WHERE or ORDER BY keywords;
	 * a string of 2 characters or fewer, such as "", is treated as no clause and returns the whole
	 * table.
	 */
	public ArrayList<WordModel> getWords(String where) {
		ArrayList<WordModel> objList = new ArrayList<WordModel>();

		String sql = where.length() > 2 ? "SELECT * FROM word " + where
				: "SELECT * FROM word ";

		Cursor cur = mydb.rawQuery(sql, null);
		try {

			// moveToFirst is false on an empty result, so the method then returns an empty list.
			if (cur.moveToFirst()) {
				do {
					WordModel m = new WordModel();

					// Columns are read by position 0 to 7, so the word table's column order must
					// match these fields.
					m.id = cur.getInt(0);
					m.spelling = cur.getString(1);
					m.translation = cur.getString(2);
					// updateWords stores the flags as 1 and 0, and the queries filter on those
					// numbers, so only the stored 1 reads as true.
					m.skipped = cur.getInt(3) == 1;
					m.enabled = cur.getInt(4) == 1;
					m.level = cur.getInt(5);
					m.topic = cur.getInt(6);
					m.star = cur.getInt(7);

					// Stays 0 when the word has no learn row; otherwise the first learn row's
					// wPass is copied, at the cost of one extra query per word on the same mydb.
					m.lernWr = 0;

					ArrayList<LearnModel> lernW = getLearn("where word = "
							+ m.id);
					if (lernW.size() > 0) {
						m.lernWr = lernW.get(0).wPass;
					}

					objList.add(m);
				} while (cur.moveToNext());
			}

		} finally {
			cur.close();
		}
		return objList;
	}

	/**
	 * With getPass false the learn lookup is skipped and every lernWr stays 0.
	 */
	public ArrayList<WordModel> getWords(String where, boolean getPass) {
		ArrayList<WordModel> objList = new ArrayList<WordModel>();

		String sql = where.length() > 2 ? "SELECT * FROM word " + where
				: "SELECT * FROM word ";

		Cursor cur = mydb.rawQuery(sql, null);
		try {

			if (cur.moveToFirst()) {
				do {
					WordModel m = new WordModel();

					m.id = cur.getInt(0);
					m.spelling = cur.getString(1);
					m.translation = cur.getString(2);
					m.skipped = cur.getInt(3) == 1;
					m.enabled = cur.getInt(4) == 1;
					m.level = cur.getInt(5);
					m.topic = cur.getInt(6);
					m.star = cur.getInt(7);

					m.lernWr = 0;

					if (getPass) {
						ArrayList<LearnModel> lernW = getLearn("where word = "
								+ m.id);
						if (lernW.size() > 0) {
							m.lernWr = lernW.get(0).wPass;
						}
					}
					objList.add(m);
				} while (cur.moveToNext());
			}

		} finally {
			cur.close();
		}
		return objList;
	}

	// Returns the first column of the last row, or 0 when there is none.
	public int counter(String sql) {
		Cursor cur = mydb.rawQuery(sql, null);
		int count = 0;

		try {

			if (cur.moveToFirst()) {
				do {
					// Each row overwrites count, so this suits a single-row aggregate such as
					// "select count(*) from word", which returns one row with the total.
					count = cur.getInt(0);

				} while (cur.moveToNext());
			}

		} finally {
			cur.close();
		}
		return count;
	}

	/**
	 * For each learn row with wPass = 1, SQLite's julianday gives the days between
	 * HTime.getFullDate() and lastDate; results are joined as text, each followed by "---", so
	 * rows of 1.5 and 3.0 give "1.5---3.0---", and no rows give "".
	 */
	public String testDayDiff() {
		String full = HTime.getFullDate();
		String pp = "";
		String sql = "SELECT ( julianday('" + full + "') - julianday("
				+ "lastDate)) as pp FROM learn where wPass = 1 ";

		Cursor cur = mydb.rawQuery(sql, null);

		try {

			if (cur.moveToFirst()) {
				do {
					// A date that julianday cannot parse makes the difference NULL, and appending
					// a null String adds the text "null".
					pp += cur.getString(0);
					pp += "---";
				} while (cur.moveToNext());
			}

		} finally {
			cur.close();
		}
		return pp;
	}

	/**
	 * Reads id, the date string at position 1 (written as column "datet" by insertDay and
	 * updateDay) and finished, then parses the date into p with HTime.parseDate.
	 */
	public ArrayList<DayModel> getDays(String where) {
		ArrayList<DayModel> objList = new ArrayList<DayModel>();

		String sql = where.length() > 2 ? "SELECT * FROM day " + where
				: "SELECT * FROM day ";

		Cursor cur = mydb.rawQuery(sql, null);
		try {

			if (cur.moveToFirst()) {
				do {
					DayModel m = new DayModel();

					m.id = cur.getInt(0);
					m.date = cur.getString(1);
					m.finished = cur.getInt(2);

					m.p = HTime.parseDate(m.date);
					objList.add(m);
				} while (cur.moveToNext());
			}

		} finally {
			cur.close();
		}
		return objList;
	}

	public ArrayList<TopicModel> getTopics(String where) {
		ArrayList<TopicModel> objList = new ArrayList<TopicModel>();

		String sql = where.length() > 2 ? "SELECT * FROM topic " + where
				: "SELECT * FROM topic ";

		Cursor cur = mydb.rawQuery(sql, null);
		try {

			if (cur.moveToFirst()) {
				do {
					TopicModel m = new TopicModel();

					m.id = cur.getInt(0);
					m.originalName = cur.getString(1);
					m.localizedName = cur.getString(2);
					m.enabled = cur.getInt(3) == 1;
					m.selected = cur.getInt(4) == 1;
					// Position 5 is the column that updateTopic writes under the name "orderr".
					m.order = cur.getInt(5);
					objList.add(m);
				} while (cur.moveToNext());
			}

		} finally {
			cur.close();
		}
		return objList;
	}

	/**
	 * Maps all 20 learn columns by position: counts, last status and date, then the four pass
	 * levels, four date strings and four flags in the same w, r, s, l order.
	 */
	public ArrayList<LearnModel> getLearn(String where) {
		ArrayList<LearnModel> objList = new ArrayList<LearnModel>();

		String sql = where.length() > 2 ? "SELECT * FROM learn " + where
				: "SELECT * FROM learn ";

		Cursor cur = mydb.rawQuery(sql, null);
		try {

			if (cur.moveToFirst()) {
				do {
					LearnModel m = new LearnModel();

					m.id = cur.getInt(0);
					m.word = cur.getInt(1);
					m.right = cur.getInt(2);
					m.wrong = cur.getInt(3);
					m.lastStatus = cur.getInt(4);
					m.lastDate = cur.getString(5);
					m.day = cur.getInt(6);
					m.pCounter = cur.getInt(7);
					m.wPass = cur.getInt(8);
					m.rPass = cur.getInt(9);
					m.sPass = cur.getInt(10);
					m.lPass = cur.getInt(11);
					m.wd = cur.getString(12);
					m.rd = cur.getString(13);
					m.sd = cur.getString(14);
					m.ld = cur.getString(15);
					m.ws = cur.getInt(16);
					m.rs = cur.getInt(17);
					m.ss = cur.getInt(18);
					m.ls = cur.getInt(19);
					objList.add(m);
				} while (cur.moveToNext());
			}

		} finally {
			cur.close();
		}
		return objList;
	}

	/**
	 * Only right and wrong are selected; every other field of the returned models keeps its
	 * default value.
	 */
	public ArrayList<LearnModel> getLearnShort(String where) {
		ArrayList<LearnModel> objList = new ArrayList<LearnModel>();

		String sql = where.length() > 2 ? "SELECT right,wrong FROM learn "
				+ where : "SELECT right,wrong FROM learn ";

		Cursor cur = mydb.rawQuery(sql, null);
		try {

			if (cur.moveToFirst()) {
				do {
					LearnModel m = new LearnModel();
					m.right = cur.getInt(0);
					m.wrong = cur.getInt(1);
					objList.add(m);
				} while (cur.moveToNext());
			}

		} finally {
			cur.close();
		}
		return objList;
	}

	/**
	 * Booleans are stored as 1 or 0 to match how getTopics reads them; the row is chosen by id and
	 * the count of updated rows is discarded.
	 */
	public void updateTopic(TopicModel topic) {
		ContentValues cv = new ContentValues();
		cv.put("originalName", topic.originalName);
		cv.put("localizedName", topic.localizedName);
		cv.put("enabled", topic.enabled ? 1 : 0);
		cv.put("selected", topic.selected ? 1 : 0);
		cv.put("orderr", topic.order);
		mydb.update("topic", cv, " id = " + topic.id, null);
	}

	public void updateWords(WordModel word) {
		ContentValues cv = new ContentValues();
		cv.put("spelling", word.spelling);
		cv.put("translation", word.translation);
		cv.put("skipped", word.skipped);
		cv.put("enabled", word.enabled);
		cv.put("level", word.level);
		cv.put("topic", word.topic);
		cv.put("star", word.star);
		mydb.update("word", cv, " id = " + word.id, null);
	}

	/**
	 * A new learn row starts with zero right and wrong counts, all four pass levels at 0 and
	 * pCounter at -1; ws, rs, ss and ls are not set, so they get the table's defaults. Returns the
	 * new row id, or -1 if the insert fails.
	 */
	public long insertLearn(LearnModel learn) {
		ContentValues cv = new ContentValues();
		cv.put("word", learn.word);
		cv.put("right", 0);
		cv.put("wrong", 0);
		cv.put("lastStatus", learn.lastStatus);
		cv.put("lastDate", learn.lastDate);
		cv.put("day", learn.day);
		cv.put("pCounter", -1);
		cv.put("wPass", 0);
		cv.put("rPass", 0);
		cv.put("sPass", 0);
		cv.put("lPass", 0);
		cv.put("wd", learn.wd);
		cv.put("rd", learn.rd);
		cv.put("sd", learn.sd);
		cv.put("ld", learn.ld);
		return mydb.insert("learn", null, cv);
	}

	/**
	 * finished is always 0 for a new day, whatever the model holds.
	 */
	public long insertDay(DayModel day) {
		ContentValues cv = new ContentValues();
		cv.put("datet", day.date);
		cv.put("finished", 0);
		return mydb.insert("day", null, cv);
	}

	/**
	 * Returns the number of rows changed, 0 when no day has that id.
	 */
	public long updateDay(DayModel day) {
		ContentValues cv = new ContentValues();
		cv.put("datet", day.date);
		cv.put("finished", day.finished);
		return mydb.update("day", cv, " id = " + day.id, null);
	}

	/**
	 * Writes every learn column except id from the model, matching the row by id.
	 */
	public long updateLearn(LearnModel learn) {
		ContentValues cv = new ContentValues();
		cv.put("word", learn.word);
		cv.put("right", learn.right);
		cv.put("wrong", learn.wrong);
		cv.put("lastStatus", learn.lastStatus);
		cv.put("lastDate", learn.lastDate);
		cv.put("day", learn.day);
		cv.put("pCounter", learn.pCounter);
		cv.put("wPass", learn.wPass);
		cv.put("rPass", learn.rPass);
		cv.put("sPass", learn.sPass);
		cv.put("lPass", learn.lPass);
		cv.put("wd", learn.wd);
		cv.put("rd", learn.rd);
		cv.put("sd", learn.sd);
		cv.put("ld", learn.ld);
		cv.put("ws", learn.ws);
		cv.put("rs", learn.rs);
		cv.put("ss", learn.ss);
		cv.put("ls", learn.ls);
		return mydb.update("learn", cv, "id = " + learn.id, null);
	}

	// Marks the given skill as passed for today's words of the current level.
	public void passLevel(int level) {

		// Level 1 to 4 selects the w, r, s or l pair: passLevel(3) sets sPass to 4 and ss to 1 on
		// every learn row for today's words at Config.LEVEL. Any other level changes nothing, and
		// only levels 4 and 3 log the updated row count.
		if (level == 4) {
			ContentValues cv = new ContentValues();
			cv.put("lPass", 4);
			cv.put("ls", 1);
			int re = mydb.update("learn", cv, " word in (select id from word where level = "
					+ Config.LEVEL + ") and day = " + Config.TODAY_ID,
					null);
			Log.d("heyhey", "the result of update is: " + re);
		}
		if (level == 3) {
			ContentValues cv = new ContentValues();
			cv.put("sPass", 4);
			cv.put("ss", 1);
			int re = mydb.update("learn", cv, " word in (select id from word where level = "
					+ Config.LEVEL + ") and day = " + Config.TODAY_ID,
					null);
			Log.d("heyhey", "the result of update is: " + re);
		}
		if (level == 2) {
			ContentValues cv = new ContentValues();
			cv.put("rPass", 4);
			cv.put("rs", 1);
			mydb.update("learn", cv, " word in (select id from word where level = "
					+ Config.LEVEL + ") and day = " + Config.TODAY_ID,
					null);
		}
		if (level == 1) {
			ContentValues cv = new ContentValues();
			cv.put("wPass", 4);
			cv.put("ws", 1);
			mydb.update("learn", cv, " word in (select id from word where level = "
					+ Config.LEVEL + ") and day = " + Config.TODAY_ID,
					null);
		}
	}
}
