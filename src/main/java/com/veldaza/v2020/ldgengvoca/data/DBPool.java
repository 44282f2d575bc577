/*
 * Keeps one shared SQLite connection for the vocabulary app. On construction it copies the bundled
 * word database from assets into app storage, opens a persistent local database, attaches the
 * copy, and creates the progress, knowns, myvocas and notifications tables. Read methods query the
 * word tables through that connection and build Voca, Day or Notification objects, while write
 * methods record day completion, per-word known state, saved words and notification schedules.
 * Marking a word known feeds back into day completion, which the percentage and count methods
 * read. A static list also carries a selected word list between screens.
 */
package com.veldaza.v2020.ldgengvoca.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldaza.v2020.ldgengvoca.helper.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 단어장 데이터베이스 관리 싱글턴 클래스
 *
 */
public class DBPool {
    /** 로컬 데이터베이스 파일 */
    private static final String LOCAL_DB_FILENAME = "local2.sqlite";
    /** 리소스 데이터베이스 파일 */
    private static final String RESOURCE_DB_FILENAME = "db.sqlite";
    /** 진도율 계산에 쓰이는 전체 DAY 수 */
    private static final int NUM_DAYS = 100;

    /**
     * Created lazily by getInstance and cleared by disposeInstance; the connection it holds serves
     * every query of the instance.
     */
    private static DBPool _dbpool = null;
    /**
     * Connection to local2.sqlite with the asset copy attached; getLocalDB returns it for any book
     * type, and the notification methods use it directly.
     */
    private SQLiteDatabase local2018 = null;

    // 선택된 단어 리스트를 담는 전역 데이터
    private static ArrayList<Voca> selectedVocas = new ArrayList<Voca>(); // r/w

    /** 영단어 이미 알고 있음, 영단어 아직 모름 */
    public enum VocaKnownOrNot { VocaNotKnown, VocaNotYet, VocaKnown };

    /** 생성 및 초기화 (리소스 DB 복사 후 로컬 DB 에 연결하고 테이블을 생성함) */
    private DBPool(Context context) {
        // Both files live in the app's private files directory, but only the resource copy is
        // deleted and rewritten on each construction, so local progress survives restarts while
        // word data follows the bundled asset.
        String localdbPath = context.getFilesDir().getAbsolutePath() + "/" + LOCAL_DB_FILENAME;
        String reasourcedbPath = context.getFilesDir().getAbsolutePath() + "/" + RESOURCE_DB_FILENAME;
        File reasourcedb = new File(reasourcedbPath);
        if(reasourcedb.exists())
            reasourcedb.delete();
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputstream   = assetManager.open(RESOURCE_DB_FILENAME);
            FileOutputStream fos = new FileOutputStream(reasourcedb);
            byte[] buffer = new byte[4096];
            int readcount = 0;
            // Copies in 4096-byte chunks; read returns -1 at end of stream, and readcount bounds
            // each write so the last partial chunk writes only its real bytes.
            while((readcount = inputstream.read(buffer)) != -1) {
                fos.write(buffer, 0, readcount);
            }
            fos.close();
            inputstream.close();
        } catch (Exception e) {
            // A failed copy is only logged; construction goes on to open the local file and attach
            // the resource path regardless.
            Debug.logE("st", e.getLocalizedMessage());
        }
        // Opens or creates the persistent local file for reading and writing;
        // NO_LOCALIZED_COLLATORS skips Android's locale collator setup for this connection.
        local2018 = SQLiteDatabase.openDatabase(localdbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Runs before the attach, so it can only drop a vocas table in the local file; with none
        // there, the unqualified name vocas in later queries resolves to the attached copy, since
        // SQLite searches the main database before attached ones.
        local2018.execSQL("drop table if exists vocas");
        // The fresh asset copy becomes schema readonly on this connection; vocas, days and
        // coupons, which this constructor never creates, are found there through unqualified names
        // unless the local file has tables of the same name.
        local2018.execSQL("attach database ? as readonly",
                new String[] { reasourcedbPath });
        // progress gets one row per day from checkDayAsFinished, with finished as 1 or 0; create
        // if not exists leaves existing user data in place on later launches.
        local2018.execSQL("" +
                "create table if not exists progress(" +
                "_id integer primary key autoincrement, " +
                "day integer not null, " +
                "finished integer not null" +
                ")");
        local2018.execSQL("" +
                "create index if not exists idx_progress1 on progress(day)");
        // knowns gets one row per word from checkVocaAsKnown: known is -1 for not known, 0 for not
        // yet and 1 for known, and day is copied from the word so per-day counts need no join.
        local2018.execSQL("" +
                "create table if not exists knowns(" +
                "_id integer primary key autoincrement, " +
                "day integer not null, " +
                "voca_id integer not null, " +
                "known integer not null" +
                ")");
        local2018.execSQL("" +
                "create index if not exists idx_knowns1 on knowns(day)");
        local2018.execSQL("" +
                "create index if not exists idx_knowns2 on knowns(voca_id)");
        // Holds saved word ids; saveVoca checks before inserting, so an id written only through
        // that method appears once.
        local2018.execSQL("" +
                "create table if not exists myvocas(" +
                "_id integer primary key autoincrement, " +
                "voca_id integer not null" +
                ")");
        local2018.execSQL("" +
                "create index if not exists idx_myvocas1 on myvocas(voca_id)");
        // Rows store is_on as 1 or 0 plus the dow, hour and minute values passed in, and
        // getNotifications and getNotification read them back.
        local2018.execSQL("" +
                "create table if not exists notifications(" +
                "_id integer primary key autoincrement, " +
                "is_on integer not null, " +
                "dow integer not null, " +
                "hour integer not null, " +
                "minute integer not null" +
                ")");
    }
    /** 생성자 호출 */
    public static DBPool getInstance(Context context) {
        // The context is used only when no instance exists; later calls return the same object
        // whatever context they pass.
        if(_dbpool == null)
            _dbpool = new DBPool(context);
        return _dbpool;
    }
    /** 소멸자 호출과 비슷 */
    public static void disposeInstance() {
        // The open database is closed; the next getInstance copies the asset again and opens a new
        // connection.
        if(_dbpool != null)
            _dbpool.local2018.close();
        _dbpool = null;
    }
    /** 로컬 DB 반환 (교재 종류와 무관하게 같은 DB) */
    public SQLiteDatabase getLocalDB(int nBookType) {
        return local2018;
    }
    /** 특정한 날의 단어 전체 리스트 (시퀀스 순 ) */
    public ArrayList<Voca> getVocas(int nBookType, int nDBDayId) {
        return getVocas(nBookType, nDBDayId, -1, false);
    }
    /** 특정한 날의 단어 주어진 개수 N 만큼 (임의의 순서 선택 가능) */
    public ArrayList<Voca> getVocas(int nBookType, int nDBDayId, int nNumVocas, boolean bRandomPerm) {
        SQLiteDatabase db = getLocalDB(nBookType);
        ArrayList<Voca> vocas = new ArrayList<Voca>();
        // A null limit means no LIMIT clause, so zero or negative nNumVocas returns every word of
        // the day; 10 with bRandomPerm gives 10 words in random order.
        String sLimit = null;
        if(nNumVocas > 0)
            sLimit = String.valueOf(nNumVocas);

        String sOrderByColumn = "";
        if(bRandomPerm)
            sOrderByColumn = "random()";
        else
            sOrderByColumn = "seq";

        // An unknown day yields an empty list, not null.
        Cursor cursor = db.query(false, "vocas", null, "day = ?",
                new String[] { String.valueOf(nDBDayId) }, null, null,
                sOrderByColumn, sLimit);
        while(cursor.moveToNext()) {
            vocas.add(new Voca(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("seq")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("meaning_type1")),
                    cursor.getString(cursor.getColumnIndex("meaning_value1")),
                    cursor.getString(cursor.getColumnIndex("meaning_type2")),
                    cursor.getString(cursor.getColumnIndex("meaning_value2")),
                    cursor.getString(cursor.getColumnIndex("example_phrase")),
                    cursor.getString(cursor.getColumnIndex("example_meaning"))
            ));
        }
        cursor.close();
        return vocas;
    }
    /**  하루 그날의 개별 항목 DB 파일에서 가져옴 */
    public Day getDay(int nBookType, int nDBDayId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // Returns null when the days table has no row for the day.
        Cursor cursor = db.query(false, "days", null, "day = ?",
                new String[] { String.valueOf(nDBDayId) }, null, null, null, "1");
        Day day = null;
        if(cursor.moveToFirst()) {
            day = new Day(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("description"))
            );
        }
        cursor.close();
        return day;
    }
    /** 해당 날의 seq 에 해당하는 한개의 단어 정보  */
    public Voca getVoca(int nBookType, int nDBDayId, int nVocaIdx) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // nVocaIdx is matched against seq, the word's position within the day, not against _id; no
        // match gives null.
        Cursor cursor = db.query(false, "vocas", null, "day = ? and seq = ?",
                new String[] { String.valueOf(nDBDayId), String.valueOf(nVocaIdx) }, null, null, null, "1");
        Voca voca = null;
        if(cursor.moveToFirst()) {
            voca = new Voca(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("seq")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("meaning_type1")),
                    cursor.getString(cursor.getColumnIndex("meaning_value1")),
                    cursor.getString(cursor.getColumnIndex("meaning_type2")),
                    cursor.getString(cursor.getColumnIndex("meaning_value2")),
                    cursor.getString(cursor.getColumnIndex("example_phrase")),
                    cursor.getString(cursor.getColumnIndex("example_meaning"))
            );
        }
        cursor.close();
        return voca;
    }
    /** 단어 id 에 해당하는 한개의 단어 정보 */
    public Voca getVoca(int nBookType, int nVocaId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        Cursor cursor = db.query(false, "vocas", null, "_id = ?",
                new String[] { String.valueOf(nVocaId) }, null, null, null, "1");
        Voca voca = null;
        if(cursor.moveToFirst()) {
            voca = new Voca(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("seq")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("meaning_type1")),
                    cursor.getString(cursor.getColumnIndex("meaning_value1")),
                    cursor.getString(cursor.getColumnIndex("meaning_type2")),
                    cursor.getString(cursor.getColumnIndex("meaning_value2")),
                    cursor.getString(cursor.getColumnIndex("example_phrase")),
                    cursor.getString(cursor.getColumnIndex("example_meaning"))
            );
        }
        cursor.close();
        return voca;
    }
    /** 무작위 단어 하나를 뽑는데 day 도 임의로 결정 */
    public Voca getVocaForRandom(int nBookType) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // With no filter, random() ordering and limit 1 pick one word from the whole table; an
        // empty table gives null.
        Cursor cursor = db.query(false, "vocas", null, null,
                null, null, null, "random()", "1");
        Voca voca = null;
        if(cursor.moveToNext()) {
            voca = new Voca(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("seq")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("meaning_type1")),
                    cursor.getString(cursor.getColumnIndex("meaning_value1")),
                    cursor.getString(cursor.getColumnIndex("meaning_type2")),
                    cursor.getString(cursor.getColumnIndex("meaning_value2")),
                    cursor.getString(cursor.getColumnIndex("example_phrase")),
                    cursor.getString(cursor.getColumnIndex("example_meaning"))
            );
        }
        cursor.close();
        return voca;
    }
    /** 객관식 문제 답안 후보 리턴  */
    public HashMap getAnswerCandidates(int nBookType, int nVocaId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // The correct word is loaded first so its spelling can be matched against the shuffled
        // rows below; nVocaId must name an existing word or voca is null at that compare.
        Voca voca = getVoca(nBookType, nVocaId);
        // The map holds correctIndex as an Integer and answers as a list of meaning strings in
        // display order.
        HashMap ret = new HashMap();
        ret.put("correctIndex", 0);
        ret.put("answers", new ArrayList<String>());
        int nAnswerIdx = 0;
        // Takes the target row plus up to three other random words and shuffles them all, so the
        // correct row can land at any position, and a table with fewer than four words gives fewer
        // answers.
        Cursor cursor = db.rawQuery("" +
                "select * from " +
                "   (select * from (select word, meaning_value1 as long_answer1, meaning_value2 as long_answer2 from vocas where _id = ? limit 1) " +
                "   union all " +
                "   select * from (select word, meaning_value1 as long_answer1, meaning_value2 as long_answer2 from vocas where _id != ? order by random() limit 3)" +
                ") order by random()",
                new String[]{ String.valueOf(nVocaId), String.valueOf(nVocaId) });
        // 두 뜻이 모두 없으면 이전 답안이 그대로 쓰임
        String sLongAnswer = null;
        while(cursor.moveToNext()) {
            String s = cursor.getString(cursor.getColumnIndex("word"));
            String sLongAnswer1 = cursor.getString(cursor.getColumnIndex("long_answer1"));
            String sLongAnswer2 = cursor.getString(cursor.getColumnIndex("long_answer2"));
            // Each option shows meaning_value1, falling back to meaning_value2 when the first is
            // null.
            if(sLongAnswer1 != null)
                sLongAnswer = sLongAnswer1;
            else if(sLongAnswer2 != null)
                sLongAnswer = sLongAnswer2;
            // Matches by spelling, so if another picked word has the same spelling, the later
            // row's index wins; for rows B, A, C, D with A correct, correctIndex is 1.
            if(s.compareTo(voca.word) == 0)
                ret.put("correctIndex", nAnswerIdx);
            ((ArrayList) ret.get("answers")).add(sLongAnswer);
            nAnswerIdx ++;
        }
        cursor.close();
        return ret;
    }
    /** 해당 날 단어 개수 */
    public int getNumVocas(int nBookType, int nDBDayId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        int count = 0;
        // The count aggregate always returns one row, so an unknown day gives 0.
        Cursor cursor = db.query(false, "vocas",
                new String[] { "count(_id) as cnt" }, "day = ?",
                new String[] { String.valueOf(nDBDayId) }, null, null, null, null);
        if(cursor.moveToFirst())
            count = cursor.getInt(cursor.getColumnIndex("cnt"));
        cursor.close();
        return count;
    }
    /** 해당 날에 아는 단어 빼고 모르는 단어와 아직 체크하지 않은 단어 */
    public ArrayList<Voca> getNotKnownAndNotYetVocas(int nBookType, int nDBDayId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        ArrayList<Voca> vocas = new ArrayList<Voca>();
        // The left join gives known null for words never marked; the filter keeps those plus rows
        // with -1 and 0, dropping only words marked 1.
        Cursor cursor = db.rawQuery("" +
                        "select * from (select v.* , k.known as known " +
                        "from vocas as v " +
                        "left outer join " +
                        "knowns as k " +
                        "on v._id = k.voca_id " +
                        "order by v._id) " +
                        "where day = ? and (known != 1 or known is null)",
                new String[] { String.valueOf(nDBDayId) });
        while(cursor.moveToNext()) {
            vocas.add(new Voca(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("seq")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("meaning_type1")),
                    cursor.getString(cursor.getColumnIndex("meaning_value1")),
                    cursor.getString(cursor.getColumnIndex("meaning_type2")),
                    cursor.getString(cursor.getColumnIndex("meaning_value2")),
                    cursor.getString(cursor.getColumnIndex("example_phrase")),
                    cursor.getString(cursor.getColumnIndex("example_meaning"))
            ));
        }
        cursor.close();
        return vocas;
    }
    /** 해당 날에 모르는 단어 (아는 단어는 빼고) 리스트 (순서대로) */
    public ArrayList<Voca> getNotKnownVocas(int nBookType, int nDBDayId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        ArrayList<Voca> vocas = new ArrayList<Voca>();
        // The inner join keeps only words whose knowns row holds -1, so words never marked or
        // marked not yet (0) are left out; ordering by v._id fixes the list order.
        Cursor cursor = db.query(false, "vocas as v, knowns as k", new String[] { "v.*" }, "v.day = ? and v._id = k.voca_id and k.known = ?",
                new String[] { String.valueOf(nDBDayId), String.valueOf(-1) }, null, null, "v._id", null);
        while(cursor.moveToNext()) {
            vocas.add(new Voca(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("seq")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("meaning_type1")),
                    cursor.getString(cursor.getColumnIndex("meaning_value1")),
                    cursor.getString(cursor.getColumnIndex("meaning_type2")),
                    cursor.getString(cursor.getColumnIndex("meaning_value2")),
                    cursor.getString(cursor.getColumnIndex("example_phrase")),
                    cursor.getString(cursor.getColumnIndex("example_meaning"))
            ));
        }
        cursor.close();
        return vocas;
    }
    /** 해당 날에 모르는 단어 개수 */
    public int getNumNotKnownVocas(int nBookType, int nDBDayId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        int count = 0;
        // Counts knowns rows holding -1 for the day, using the day copied into knowns at insert
        // time rather than joining vocas.
        Cursor cursor = db.query(false, "knowns",
                new String[] { "count(_id) as cnt" }, "day = ? and known = ?",
                new String[] { String.valueOf(nDBDayId), String.valueOf(-1) }, null, null, null, null);
        if(cursor.moveToFirst())
            count = cursor.getInt(cursor.getColumnIndex("cnt"));
        cursor.close();
        return count;
    }
    /** 해당 날 읽기 완료로 체크  */
    public void checkDayAsFinished(int nBookType, int nDBDayId, boolean fFinished) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // Day ids of zero or below are ignored and nothing is written.
        if( nDBDayId <= 0) return;
        Cursor cursor = db.query(false, "progress", null, "day = ?",
                new String[] { String.valueOf(nDBDayId) }, null, null, null, "1");
        // Updates when the day already has a row and inserts otherwise, which keeps one progress
        // row per day.
        if(cursor.moveToFirst())
            db.execSQL("update progress set finished = ? where day = ?",
                    new String[] { String.valueOf(fFinished ? 1 : 0), String.valueOf(nDBDayId) });
        else {
            ContentValues values = new ContentValues();
            values.put("day", nDBDayId);
            values.put("finished", fFinished ? 1 : 0);
            db.insert("progress", null, values);
        }
        cursor.close();
    }
    /** 해당 날 읽기 완료되었는가  */
    public boolean isDayFinished(int nBookType, int nDBDayId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        boolean fFinished = false;
        Cursor cursor = db.query(false, "progress", null, "day = ?",
                new String[] { String.valueOf(nDBDayId) }, null, null, null, "1");
        // A day with no progress row counts as not finished.
        if(cursor.moveToFirst()) {
            fFinished = cursor.getInt(cursor.getColumnIndex("finished")) == 1;
        }
        cursor.close();
        return fFinished;
    }
    /** 전체 몇퍼센트의 진도  */
    public float getDaysFinishedPercentage(int nBookType) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // count(distinct day) counts each finished day once even if several rows share it; the
        // aggregate always yields one row, so moveToFirst succeeds on an empty table.
        Cursor cursor = db.query(false, "progress", new String[] { "count(distinct day) as cnt" }, "finished = ?",
                new String[] { String.valueOf(1) }, null, null, null, null);
        int count = 0;
        cursor.moveToFirst();
        count = cursor.getInt(cursor.getColumnIndex("cnt"));
        cursor.close();
        // Six finished days give 6 / 100 * 100 = 6.0. Only the words' days, 1 to NUM_DAYS, are
        // marked finished, so all days finished give 100.
        return (float)count / (float)NUM_DAYS * 100.0f;
    }
    /** 완료된 DAY 개수 */
    public int getDaysFinishedCount(int nBookType) {
        SQLiteDatabase db = getLocalDB(nBookType);
        Cursor cursor = db.query(false, "progress", new String[] { "count(distinct day) as cnt" }, "finished = ?",
                new String[] { String.valueOf(1) }, null, null, null, null);
        int count = 0;
        cursor.moveToFirst();
        count = cursor.getInt(cursor.getColumnIndex("cnt"));
        cursor.close();
        return count;
    }
    /** 진도 체크 삭제 */
    public void deleteDaysFinished() {
        // Both calls reach the same connection, so the second delete finds progress already empty.
        deleteDaysFinished(2017);
        deleteDaysFinished(2018);
    }
    /** 해당 교재의 진도 체크 삭제 */
    public void deleteDaysFinished(int nBookType) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // A null where clause deletes every row, so all days read as unfinished afterwards.
        db.delete("progress", null, null);
    }
    /** 주어진 단어에 대한 알고 있다 또는 모른다 체크 */
    public void checkVocaAsKnown(int nBookType, int nVocaId, VocaKnownOrNot eVocaKnownOrNot) {
        SQLiteDatabase db = getLocalDB(nBookType);
        int known = 0;
        // Stored values: VocaNotKnown is -1, VocaKnown is 1, and VocaNotYet falls to the default
        // 0.
        switch (eVocaKnownOrNot) {
            case VocaNotKnown:
                known = -1;
                break;
            case VocaKnown:
                known = 1;
                break;
            default:
                known = 0;
                break;
        }
        // The word's row supplies the day stored with a new knowns row, so nVocaId must exist in
        // vocas for the insert branch.
        Voca voca = getVoca(nBookType, nVocaId);
        Cursor cursor = db.query(false, "knowns", null, "voca_id = ?",
                new String[] { String.valueOf(nVocaId) }, null, null, null, "1");
        // An existing row only has its known value changed; its stored day is kept.
        if(cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("known", known);
            db.update("knowns", values, "voca_id = ?",
                    new String[] { String.valueOf(nVocaId) });
        } else {
            ContentValues values = new ContentValues();
            values.put("day", voca.day);
            values.put("voca_id", voca._id);
            values.put("known", known);
            db.insert("knowns", null, values);
        }
        // 해당 날의 모든 단어를 알고 있다면 해당 날짜 진도 완료 체크
        if(getNotKnownAndNotYetVocas(nBookType, voca.day).size() == 0) {
            // This only ever sets finished to 1; marking a word not known later leaves the day's
            // progress row as it was.
            checkDayAsFinished(nBookType, voca.day, true);
        }
        cursor.close();
    }
    /** 주어진 단어에 대한 알고 체크 */
    public boolean isVocaKnown(int nBookType, int nVocaId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        boolean fKnown = false;
        Cursor cursor = db.query(false, "knowns", null, "voca_id = ?",
                new String[] { String.valueOf(nVocaId) }, null, null, null, "1");
        // Only 1 counts as known; -1, 0 and a missing row all return false.
        if(cursor.moveToFirst()) {
            int nKnown = cursor.getInt(cursor.getColumnIndex("known"));
            if(nKnown == 1)
                fKnown = true;
        }
        cursor.close();
        return fKnown;
    }
    /** 아는 단어 체크 삭제 */
    public void deleteVocaKnownsALL() {
        // Both calls clear the same knowns table on the shared connection.
        deleteVocaKnownsType(2017);
        deleteVocaKnownsType(2018);
    }
    public void deleteVocaKnownsType(int nBookType) {
        SQLiteDatabase db = getLocalDB(nBookType);
        db.delete("knowns", null, null);
    }
    /** 해당 날 아는 단어 체크 삭제 */
    public void deleteVocaKnowns(int nBookType, int nDBDayId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // Clears the day's known marks, so its words read as not yet in the join queries; the
        // day's progress row is kept.
        db.delete("knowns", "day = ?",
                new String[] { String.valueOf(nDBDayId) });
    }
    /** 해당 날에 아직 체크하지 않은 단어 개수 */
    public int getNotYetVocasForDay(int nBookType, int nDBDayId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        int count = 0;
        // Counts only words with no knowns row; words set to VocaNotYet have known 0 and are not
        // counted. The aggregate returns one row, so an empty day gives 0.
        Cursor cursor = db.rawQuery("" +
                        "select *, count(_id) as cnt " +
                        "from " +
                        "   (select v.* , k.known as known " +
                        "   from vocas as v " +
                        "   left outer join " +
                        "   knowns as k " +
                        "   on v._id = k.voca_id " +
                        "   order by v._id) " +
                        "where day = ? and known is null",
                new String[] { String.valueOf(nDBDayId) });
        if(cursor.moveToFirst())
            count = cursor.getInt(cursor.getColumnIndex("cnt"));
        cursor.close();
        return count;
    }
    /** 단어 저장 ( 사용자 정의 영단어장 ) */
    public void saveVoca(int nBookType, int nVocaId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        Cursor cursor = db.query(false, "myvocas", null, "voca_id = ?",
                new String[] { String.valueOf(nVocaId) }, null, null, null, "1");
        // Inserts only when absent, so saving twice keeps a single row.
        if(!cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("voca_id", nVocaId);
            db.insert("myvocas", null, values);
        }
        cursor.close();
    }
    /** 단어 저장 여부 ( 사용자 정의 영단어장 ) */
    public boolean isSavedVoca(int nBookType, int nVocaId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        boolean fExists = false;
        Cursor cursor = db.query(false, "myvocas",
                new String[] {"count(*) as cnt"}, "voca_id = ?",
                new String[] { String.valueOf(nVocaId) }, null, null, null, null);
        if(cursor.moveToFirst()) {
            // Counting rather than fetching a row makes any number of matching rows report true.
            fExists = cursor.getInt(cursor.getColumnIndex("cnt")) > 0;
        }
        cursor.close();
        return fExists;
    }
    /** 단어 저장 삭제 ( 사용자 정의 영단어장 ) */
    public void deleteSavedVoca(int nBookType, int nVocaId) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // Deletes every row for the id, duplicates included.
        db.delete("myvocas", "voca_id = ?", new String[] { String.valueOf(nVocaId) });
    }
    /** 영단어 저장 ( 사용자 정의 영단어장 ) 리스트 */
    public ArrayList<Voca> getSavedVocas(int nBookType) {
        SQLiteDatabase db = getLocalDB(nBookType);
        ArrayList<Voca> vocas = new ArrayList<Voca>();
        // Implicit inner join: saved ids missing from vocas are skipped, and results are ordered
        // by day then seq, not by save order.
        Cursor cursor = db.query(false, "vocas as v, myvocas as m", new String[] { "v.*" },
                "m.voca_id = v._id", null, null, null, "v.day, v.seq", null);
        while(cursor.moveToNext()) {
            vocas.add(new Voca(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("seq")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("meaning_type1")),
                    cursor.getString(cursor.getColumnIndex("meaning_value1")),
                    cursor.getString(cursor.getColumnIndex("meaning_type2")),
                    cursor.getString(cursor.getColumnIndex("meaning_value2")),
                    cursor.getString(cursor.getColumnIndex("example_phrase")),
                    cursor.getString(cursor.getColumnIndex("example_meaning"))
            ));
        }
        cursor.close();
        return vocas;
    }
    /** 영단어 저장 ( 사용자 정의 영단어장 ) 삭제 */
    public void deleteSavedVocas(int nBookType) {
        SQLiteDatabase db = getLocalDB(nBookType);
        db.delete("myvocas", null, null);
    }
    /** 쿠폰 체크 */
    @SuppressLint("DefaultLocale")
    public boolean isCouponValid(int nBookType, String sCouponText) {
        SQLiteDatabase db = getLocalDB(nBookType);
        // Hyphens are stripped and letters uppercased before hashing, so ab-cd and ABCD give the
        // same hash; the hash column must hold the lowercase 32-digit hex MD5 of that normalized
        // text. toUpperCase uses the default locale, which the annotation silences lint about.
        String sHash = md5sum(sCouponText.replaceAll("-", "").toUpperCase());
        boolean fValid = false;
        Cursor cursor = db.query(false, "coupons", new String[] { "count(*) as cnt" }, "hash = ?",
                new String[] { sHash }, null, null, null, null);
        if(cursor.moveToFirst()) {
            fValid = cursor.getInt(cursor.getColumnIndex("cnt")) > 0;
        }
        cursor.close();
        return fValid;
    }
    // 여기서부터는 NOTIFICATION 관련 데이터베이스 기능 연동 함수들
    /** notification 전체 구독 리스트 */
    public ArrayList<Notification> getNotifications() {
        ArrayList<Notification> notifications = new ArrayList<>();
        // Ordered by _id, and autoincrement ids grow with each insert, so notifications come back
        // in insertion order.
        Cursor cursor = local2018.query(false, "notifications", null, null,
                null, null, null, "_id", null);
        while(cursor.moveToNext()) {
            Notification notification = new Notification(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("is_on")) == 1,
                    cursor.getInt(cursor.getColumnIndex("dow")),
                    cursor.getInt(cursor.getColumnIndex("hour")),
                    cursor.getInt(cursor.getColumnIndex("minute"))
            );
            notifications.add(notification);
        }
        cursor.close();
        return notifications;
    }
    /** notification 하나를 PK 인 id 로 얻기 */
    public Notification getNotification(int id) {
        Cursor cursor = local2018.query(false, "notifications", null, "_id = ?",
                new String[] { String.valueOf(id) }, null, null, null, "1");
        Notification notification = null;
        // No row for the id gives null.
        if(cursor.moveToFirst()) {
            notification = new Notification(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("is_on")) == 1,
                    cursor.getInt(cursor.getColumnIndex("dow")),
                    cursor.getInt(cursor.getColumnIndex("hour")),
                    cursor.getInt(cursor.getColumnIndex("minute"))
            );
        }
        cursor.close();
        return notification;
    }
    /** notification 추가  */
    public void addNotification(Notification notification) {
        ContentValues values = new ContentValues();
        values.put("is_on", notification.on ? 1 : 0);
        values.put("dow", notification.daysOfWeek);
        values.put("hour", notification.hour);
        values.put("minute", notification.minute);
        // Only is_on, dow, hour and minute are written; _id comes from autoincrement.
        local2018.insert("notifications", null, values);
    }
    /** notification 삭제  */
    public void deleteNotification(int id) {
        local2018.delete("notifications", "_id = ?", new String[] { String.valueOf(id) });
    }
    /** notification 삭제 전체  */
    public void deleteAllNotifications() {
        local2018.delete("notifications", null, null);
    }
    /** notification 업데이트  */
    public void updateNotification(int id, boolean on, int daysOfWeek, int hour, int minute) {
        ContentValues values = new ContentValues();
        values.put("is_on", on ? 1 : 0);
        values.put("dow", daysOfWeek);
        values.put("hour", hour);
        values.put("minute", minute);
        // An id with no row updates nothing and raises no error.
        local2018.update("notifications", values, "_id = ?",
                new String[] { String.valueOf(id) });
    }
    // 여기서부터는 쿠폰 해시 비교에 쓰이는 보조성 MD5SUM 함수
    private static String md5sum(byte[] src) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(src, 0, src.length);
            // Signum 1 keeps the 128-bit digest positive; toString(16) drops leading zero digits,
            // which the loop restores, so a digest starting 0x0a gives 31 characters padded to 32.
            String ret = (new BigInteger(1, digest.digest())).toString(16);
            StringBuffer retstr = new StringBuffer(ret);
            while(retstr.length() < 32)
                retstr.insert(0, "0");
            return retstr.toString();
        } catch(NoSuchAlgorithmException e) {
            // Without an MD5 provider, the hash is null.
            return null;
        }
    }
    private static String md5sum(String src) {
        // getBytes uses the platform default charset.
        return md5sum(src.getBytes());
    }
    // 여기서부터는 화면 사이에서 공용으로 쓰이는 전역 데이터
    /* 선택된 단어 리스트를 저장한다. */
    public void setSelectedVocas(ArrayList<Voca> vocas) {
        // Copies elements into the one static list instead of replacing it, so a list returned
        // earlier by getSelectedVocas sees the new contents; passing that same list clears it
        // before addAll, leaving it empty.
        selectedVocas.clear();
        selectedVocas.addAll(vocas);
    }
    /* 저장된 선택 단어 리스트를 리턴한다. */
    public ArrayList<Voca> getSelectedVocas() {
        // Returns the live static list, not a copy, and the list outlives disposeInstance.
        return selectedVocas;
    }
}
