/*
 * Creates and migrates the app's SQLite schema, currently at version 24. On a fresh install,
 * fullScriptVer24 builds every table in its newest form. On an older install, onUpgrade enters the
 * chain of verN steps at the step after the stored version, and each step calls the next one until
 * ver24. Stored versions outside 12 to 23 fall back to the full script. getData runs an arbitrary
 * SQL string and returns its result together with a one-row status cursor.
 */
package net.selsavan.eisdigital.db;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    Context context;

    /**
     * The file name is fixed and the schema version comes from the caller. SQLiteOpenHelper
     * compares this version with the one stored in the file to decide between onCreate and
     * onUpgrade. Passing a null cursor factory gives the default cursors.
     */
    public MyDatabaseHelper(Context context, int ver) {
        super(context, "eisdigital_mobile_client_db", null, ver);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the database has no schema yet. It builds the version
     * 24 layout directly instead of replaying the migration steps.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        fullScriptVer24(db);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so an exception in any step rolls back all
     * of the steps and leaves the stored version unchanged. Only oldVersion selects the entry
     * point; newVersion is used only in the log line.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DB_HELPER", "Database Ver OLD : " + oldVersion + " , " + newVersion);
        switch (oldVersion) {
            // Each case calls a single step and then breaks, because every verN step calls the
            // next step itself. For example, a stored version of 17 enters at ver18, which runs
            // ver19, ver20 and so on through ver24, in that order.
            case 12:
                ver13(db);
                break;
            case 13:
                ver14(db);
                break;
            case 14:
                ver15(db);
                break;
            case 15:
                ver16(db);
                break;
            case 16:
                ver17(db);
                break;
            case 17:
                ver18(db);
                break;
            case 18:
                ver19(db);
                break;
            case 19:
                ver20(db);
                break;
            case 20:
                ver21(db);
                break;
            case 21:
                ver22(db);
                break;
            case 22:
                ver23(db);
                break;
            case 23:
                ver24(db);
                break;

            // Any stored version without a case, such as 11, runs the full version 24 script
            // instead of a migration. That script drops and rebuilds the tables it lists.
            default:
                fullScriptVer24(db);
        }
    }

    /**
     * Always returns a two-element list. Slot 0 holds the query cursor, positioned on its first
     * row, or null when the query returned no rows or failed. Slot 1 holds a one-column message
     * cursor containing "Success" or the exception text. The caller owns any cursor in slot 0 and
     * must close it.
     */
    public ArrayList<Cursor> getData(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] columnNames = {"mesage"};

        // Both slots are filled with null first, because the set calls below need existing
        // positions; calling set on an empty list would throw IndexOutOfBoundsException.
        ArrayList<Cursor> cursors = new ArrayList<Cursor>(2);
        MatrixCursor messageCursor = new MatrixCursor(columnNames);
        cursors.add(null);
        cursors.add(null);


        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);

            // The Success row is added as soon as rawQuery returns. If a later call such as
            // getCount throws, the catch block appends the error text as a second row of the same
            // cursor.
            messageCursor.addRow(new Object[]{"Success"});
            cursors.set(1, messageCursor);

            // Only a non-empty cursor is handed back. An empty cursor is closed here and slot 0
            // keeps its null.
            if (c != null && c.getCount() > 0) {
                cursors.set(0, c);
                c.moveToFirst();
            } else if (c != null) {
                c.close();
            }
            return cursors;
        } catch (SQLException sqlEx) {
            // A cursor that was already opened is closed and slot 0 is reset, so the caller never
            // receives a half-read cursor. When the exception message is null, the added text is
            // the string "null".
            if (c != null) { c.close(); cursors.set(0, null); }
            Log.d("printing exception", "" + sqlEx.getMessage());
            messageCursor.addRow(new Object[]{"" + sqlEx.getMessage()});
            cursors.set(1, messageCursor);
            return cursors;
        } catch (Exception ex) {
            if (c != null) { c.close(); cursors.set(0, null); }
            Log.d("printing exception", "" + ex.getMessage());
            messageCursor.addRow(new Object[]{"" + ex.getMessage()});
            cursors.set(1, messageCursor);
            return cursors;
        }
    }

    /**
     * Every verN step applies the changes for version N and then calls the next step. ALTER TABLE
     * ADD COLUMN throws when the column already exists, so a step must not run twice on the same
     * database.
     */
    public void ver13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE otquestion ADD COLUMN questionType TEXT");
        db.execSQL("ALTER TABLE ottestquestionresult ADD COLUMN answerStatus TEXT");
        ver14(db);
    }

    /**
     * IF NOT EXISTS lets this step succeed even when videoplayingtime is already present.
     */
    public void ver14(SQLiteDatabase db) {
        String videoplayingtime = "CREATE TABLE IF NOT EXISTS  videoplayingtime("
                + " videoPlayingTimeId INTEGER,"
                + "  currentDuration INTEGER ,"
                + " totalDuration INTEGER ,"
                + " publicUserId TEXT ,"
                + " eisUserId TINYINT ,"
                + " videoId INTEGER "
                + " )";
        db.execSQL(videoplayingtime);
        ver15(db);
    }

    /**
     * These CREATE TABLE statements have no IF NOT EXISTS, so this step throws if any of the five
     * tables already exists. All five tables are created before the ALTER statements run.
     */
    public void ver15(SQLiteDatabase db) {
        String ottestquestionresultsection = "CREATE TABLE ottestquestionresultsection ("
                + "   otTestQuestionResultSectionId INTEGER,"
                + "   ottestResultId INTEGER,"
                + "   otQuestionId INTEGER,"
                + "   otAnsByUser TEXT,"
                + "   otCorrect TINYINT,"
                + "   optSequesnce TEXT,"
                + "   queStartTime TEXT,"
                + "   queEndTime TEXT,"
                + "   answerStatus TEXT,"
                + "   otTestSectionSeqId INTEGER,"
                + "   perQuestMarks REAL"
                + " )";

        String ottestsection = "CREATE TABLE ottestsection ("
                + "  otTestSectionId INTEGER,"
                + "  name TEXT,"
                + "  marks INTEGER,"
                + "  otTestId INTEGER"
                + ")";

        String ottestsectionseq = "CREATE TABLE ottestsectionseq ("
                + "  otTestSectionSeqId INTEGER,"
                + "  name TEXT,\n"
                + "  otTestSectionId INTEGER,"
                + "  seqNo INTEGER,"
                + "  perQuestionMarks REAL"
                + ")";

        String CREATE_OTTESTSUBSECTIONINSTRUCTION = "CREATE TABLE ottestsubsectioninstruction"
                + " ("
                + "  otTestSubSectionInstructionId INTEGER,"
                + "  instruction TEXT,"
                + "  otLanguageId INTEGER,"
                + "  otTestSectionSeqId INTEGER"
                + "  ) ";

        String CREATE_OTLANGUAGE = "CREATE TABLE otlanguage"
                + " ("
                + "  otLanguageId INTEGER,"
                + "  name TEXT,"
                + "  shortCode TEXT,"
                + "  instituteId INTEGER"
                + ")";

        db.execSQL(ottestquestionresultsection);
        db.execSQL(ottestsection);
        db.execSQL(ottestsectionseq);
        db.execSQL(CREATE_OTTESTSUBSECTIONINSTRUCTION);
        db.execSQL(CREATE_OTLANGUAGE);

        // Adds to ottest, otquestion and ottestquestion the columns that fullScriptVer24 already
        // declares for fresh installs.
        db.execSQL("ALTER TABLE ottest ADD COLUMN testType TEXT");
        db.execSQL("ALTER TABLE ottest ADD COLUMN languageIds TEXT");
        db.execSQL("ALTER TABLE otquestion ADD COLUMN otLanguageId INTEGER");
        db.execSQL("ALTER TABLE otquestion ADD COLUMN parentOtQuestionId INTEGER");

        db.execSQL("ALTER TABLE ottestquestion ADD COLUMN otTestSectionSeqId INTEGER");
        db.execSQL("ALTER TABLE ottestquestion ADD COLUMN seqNo INTEGER");
        ver16(db);
    }

    /**
     * Adds the dashboardcontentitem table, then continues the chain.
     */
    public void ver16(SQLiteDatabase db) {
        String dashboardContentItem = "CREATE TABLE dashboardcontentitem ("
                + "   contentAction TEXT,"
                + "   title TEXT,"
                + "   imagePath TEXT,"
                + "   isDefaultIcon INTEGER,"
                + "   seq INTEGER)";

        db.execSQL(dashboardContentItem);
        ver17(db);
    }

    /**
     * Creates ottestresultsection without isVisited; ver19 adds that column later in the chain.
     */
    public void ver17(SQLiteDatabase db) {
        String ottestresultsection = "CREATE TABLE ottestresultsection ("
                + "   ottestResultSectionId INTEGER,"
                + "   ottestResultId INTEGER,"
                + "   ottestSectionSeqId INTEGER,"
                + "   remainTime INTEGER"
                + ")";

        db.execSQL(ottestresultsection);
        ver18(db);
    }

    /**
     * Extends the table created in ver15 with scoring columns. The chain guarantees that ver15 has
     * run before this step.
     */
    public void ver18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE ottestquestionresultsection ADD COLUMN negativeMarks REAL");
        db.execSQL("ALTER TABLE ottestquestionresultsection ADD COLUMN partialMarkingStatus TINYINT");
        db.execSQL("ALTER TABLE ottestquestionresultsection ADD COLUMN partialMarksPerOption REAL");
        db.execSQL("ALTER TABLE ottestquestionresultsection ADD COLUMN marks REAL");
        ver19(db);
    }

    /**
     * The three ottestconfig columns and isVisited match the final columns of those tables in
     * fullScriptVer24.
     */
    public void ver19(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE ottestconfig ADD COLUMN questionPaperPreview INTEGER");
        db.execSQL("ALTER TABLE ottestconfig ADD COLUMN notBackOnPrevSection INTEGER");
        db.execSQL("ALTER TABLE ottestconfig ADD COLUMN sectionWiseTiming INTEGER");
        db.execSQL("ALTER TABLE ottestresultsection ADD COLUMN isVisited INTEGER");
        ver20(db);
    }

    /**
     * Makes no schema change; it only forwards, so an install stored at version 19 still reaches
     * ver21 through it.
     */
    public void ver20(SQLiteDatabase db) {
        ver21(db);
    }

    /**
     * IF NOT EXISTS makes this step tolerate an existing offlinevideo table. videoId is the
     * primary key, so one row is kept per video.
     */
    public void ver21(SQLiteDatabase db) {
        // Added for offline video
        String offlineVideo = "CREATE TABLE IF NOT EXISTS offlinevideo "
                + "("
                + "  videoId INTEGER PRIMARY KEY ,"
                + "  title TEXT ,"
                + "  videoLink TEXT,"
                + "  description TEXT ,"
                + " thumbnailPath TEXT,"
                + "  uploadDate TEXT"
                + ") ";

        db.execSQL(offlineVideo);
        ver22(db);
    }

    /**
     * Makes no schema change and only forwards to ver23.
     */
    public void ver22(SQLiteDatabase db) {
        ver23(db);
    }

    /**
     * Makes no schema change and only forwards to ver24.
     */
    public void ver23(SQLiteDatabase db) {
        ver24(db);
    }

    /**
     * End of the chain. Because it is empty, a database at version 23 only has its stored version
     * number raised to 24 by SQLiteOpenHelper.
     */
    public void ver24(SQLiteDatabase db) {

    }

    /**
     * Builds the complete version 24 schema; it is used by onCreate and by the onUpgrade fallback.
     * Its table definitions already include every column that the verN steps add with ALTER TABLE.
     * A schema change therefore goes both into a new step and here, so that fresh and upgraded
     * installs end up alike.
     */
    void fullScriptVer24(SQLiteDatabase db) {
        // The drops run before any create, so the listed tables are rebuilt empty. Tables missing
        // from this list and created without IF NOT EXISTS, such as ottestsection or otlanguage,
        // must not exist yet, or their CREATE TABLE throws.
        db.execSQL("DROP TABLE IF EXISTS enquiry");
        db.execSQL("DROP TABLE IF EXISTS  profile");
        db.execSQL("DROP TABLE IF EXISTS  medium");
        db.execSQL("DROP TABLE IF EXISTS  course");
        db.execSQL("DROP TABLE IF EXISTS  college");
        db.execSQL("DROP TABLE IF EXISTS  smsprops");
        db.execSQL("DROP TABLE IF EXISTS  settings");
        db.execSQL("DROP TABLE IF EXISTS  pushnotif");
        db.execSQL("DROP TABLE IF EXISTS  batch");
        db.execSQL("DROP TABLE IF EXISTS  otsubject");
        db.execSQL("DROP TABLE IF EXISTS  ottopic");
        db.execSQL("DROP TABLE IF EXISTS  ottest");
        db.execSQL("DROP TABLE IF EXISTS  otquestion");
        db.execSQL("DROP TABLE IF EXISTS  ottestconfig");
        db.execSQL("DROP TABLE IF EXISTS  ottestresult");
        db.execSQL("DROP TABLE IF EXISTS  ottestquestion");
        db.execSQL("DROP TABLE IF EXISTS  ottestquestionresult");
        db.execSQL("DROP TABLE IF EXISTS  ottestcatdisplay");
        db.execSQL("DROP TABLE IF EXISTS  instformconfig");
        db.execSQL("DROP TABLE IF EXISTS  enquirysource");
        db.execSQL("DROP TABLE IF EXISTS  leadstatus");
        db.execSQL("DROP TABLE IF EXISTS  instmoduleapp");
        db.execSQL("DROP TABLE IF EXISTS  permissionapp");

        String CREATE_PROFILE = "CREATE TABLE IF NOT EXISTS profile (profileId integer PRIMARY KEY AUTOINCREMENT, name TEXT, image TEXT, role TEXT, regNo TEXT, instituteId INTEGER)";
        // The settings table was dropped above, so the INSERT of four fixed property names below
        // cannot collide with the propertyName primary key. All of the values are stored as text.
        String CREATE_SETTINGS = " CREATE TABLE IF NOT EXISTS settings(propertyName Text PRIMARY KEY NOT NULL, propertyValue TEXT) ";
        String INITIALIZE_SETTINGS = " INSERT INTO settings(propertyName, propertyValue)"
                + " VALUES "
                + "  ('autoSyncStatus','true')  "
                + ",('timerRepeatInterval','900000')  "
                + ",('httpTimeoutRead','50000')  "
                + ",('httpTimeoutConnect','50000') ";

        // The column name action is quoted with backticks because ACTION is an SQLite keyword.
        String CREATE_PUSHNOTIF = "CREATE TABLE IF NOT EXISTS pushnotif"
                + "(pushNotifId INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT, `action` TEXT, data TEXT, msgDateTime INTEGER, instituteId INTEGER)";

        // BatchDao writes every column except status and batDisplayName. dateFrom and dateTo hold
        // the epoch milliseconds it produces.
        String CREATE_BATCH = "CREATE TABLE IF NOT EXISTS batch("
                + "batchId INTEGER PRIMARY KEY AUTOINCREMENT,batchName TEXT,schedule TEXT ,remark TEXT,status TEXT,displayBatchName TEXT,batDisplayName TEXT,dateFrom INTEGER,dateTo INTEGER,instituteId INTEGER)";

        String CREATE_OTSUBJECT = "CREATE TABLE IF NOT EXISTS otsubject("
                + "otSubjectId INTEGER PRIMARY KEY,subject TEXT,remark TEXT,instituteId INTEGER,faculty TEXT,degreeId INTEGER)";

        String CREATE_OTTOPIC = "CREATE TABLE IF NOT EXISTS ottopic("
                + "otTopicId INTEGER PRIMARY KEY,otSubjectId INTEGER NOT NULL,topic TEXT,remark TEXT,chapterId INTEGER)";

        // Already includes languageIds and testType, which ver15 adds for upgraded installs.
        String CREATE_OTTEST = "CREATE TABLE IF NOT EXISTS ottest("
                + "ottestId INTEGER PRIMARY KEY,name TEXT,description TEXT,totalQuestion INTEGER,testMode TEXT,totalMarks REAL,totalDuration REAL,instituteId INTEGER,dateOftest TEXT,batchId INTEGER,"
                + "thirdPartyUrl INTEGER,timeFrom INTEGER,timeTo INTEGER,passingMarks INTEGER,languageIds TEXT,testType TEXT)";

        // Already includes questionType from ver13 and otLanguageId and parentOtQuestionId from
        // ver15.
        String CREATE_OTQUESTION = "CREATE TABLE IF NOT EXISTS otquestion("
                + "otQuestionId INTEGER PRIMARY KEY,otTopicId INTEGER,difficultyLevel TEXT,question TEXT,opA TEXT,opB TEXT,opC TEXT,opD TEXT,opE TEXT,opF TEXT,opG TEXT,opH TEXT,opI TEXT,opJ TEXT,"
                + "hintText TEXT,selectionType TEXT,otAns TEXT,questionType TEXT,otLanguageId INTEGER,parentOtQuestionId INTEGER)";

        String CREATE_OTTESTQUESTION = "CREATE TABLE IF NOT EXISTS ottestquestion("
                + "ottestQuestionId INTEGER PRIMARY KEY,otTestId INTEGER,otQuestionId INTEGER,otTestSectionSeqId INTEGER,seqNo INTEGER) ";

        // The last three columns are the ones ver19 adds for upgraded installs.
        String CREATE_OTTESTCONFIG = "CREATE TABLE IF NOT EXISTS ottestconfig("
                + "ottestConfigId INTEGER PRIMARY KEY,ottestId INTEGER NOT NULL,availability TEXT,availabilityStart INTEGER,availabilityEnd INTEGER,attempt INTEGER,"
                + "testInstruction TEXT,displayQuePerPage INTEGER,ansMandatory INTEGER,ansInstantReview INTEGER,"
                + "overallTestSetting INTEGER,overallTestTime REAL,overallTestQueCorrect REAL,overallTestQueNegative REAL,"
                + "perQuestionSetting INTEGER,perQuestionMin REAL,perQuestionCorrect REAL,perQuestionNegative REAL,"
                + "randomize TEXT,ansChange INTEGER,ansRandom INTEGER,"
                + "categoryWiseDisplay INTEGER,"
                + "resultScorePoints INTEGER,resultScrorePercentage INTEGER,feedback INTEGER,questiongraded INTEGER,resultQuestionCorrect INTEGER,resultQuestionIncorrect INTEGER,"
                + "resultCategoryWise INTEGER,passFeedback TEXT,"
                + "email INTEGER,emailScorePoint INTEGER,emailScorePercentage INTEGER,emailFeedback INTEGER,emailResultCategory INTEGER,"
                + "questionLimit INTEGER,resume INTEGER,questionPaperPreview INTEGER,notBackOnPrevSection INTEGER,sectionWiseTiming INTEGER)";

        String CREATE_OTTESTRESULT = "CREATE TABLE IF NOT EXISTS ottestresult("
                + "ottestResultId INTEGER PRIMARY KEY,ottestAssignId INTEGER NOT NULL,totalCorrect INTEGER,totalWrong INTEGER,point REAL,outofPoint REAL,"
                + "startTest INTEGER,endTest INTEGER,notAttempt INTEGER,totalQuestion INTEGER,duration REAL,result TEXT,rank INTEGER,comment TEXT,attendance TEXT,"
                + "status TEXT)";

        // answerStatus is the column that ver13 adds with ALTER TABLE.
        String CREATE_OTTESTQUESTIONRESULT = "CREATE TABLE IF NOT EXISTS ottestquestionresult("
                + "ottestQuestionResultId INTEGER PRIMARY KEY,ottestResultId INTEGER NOT NULL,otQuestionId INTEGER NOT NULL,otAnsByUser TEXT,otCorrect TEXT,"
                + "optSequesnce TEXT,queStartTime INTEGER,queEndTime INTEGER,answerStatus TEXT)";

        String CREATE_OTTESTCATDISPLAY = "CREATE TABLE IF NOT EXISTS ottestcatdisplay("
                + "ottestCatDisplayId INTEGER PRIMARY KEY,ottestConfigId INTEGER NOT NULL,otSujectId INTEGER NOT NULL,timePerQuestion REAL,"
                + "sequence INTEGER,correctAnsPerQuestion REAL,negativeAnsPerQuestion REAL)";

        String CREATE_INSTFORMCONFIG = "CREATE TABLE IF NOT EXISTS instformconfig("
                + "instFormConfigId INTEGER PRIMARY KEY AUTOINCREMENT,propName TEXT NOT NULL,propValue TEXT NOT NULL,"
                + "formName TEXT,instituteId INTEGER,remark TEXT)";

        String INSTITUTE_MODULE_APP =
                "CREATE TABLE IF NOT EXISTS instmoduleapp" +
                        "(instModuleAppId INTEGER, restAction TEXT ,isMenu TINYINT ,sequence INTEGER ," +
                        "remark TEXT ,name TEXT ,instituteId INTEGER)";

        final String CREATE_PERMISSION_APP =
                "CREATE TABLE IF NOT EXISTS permissionapp" +
                        "(permissionAppId INTEGER, instModuleAppId INTEGER ,restAction TEXT ," +
                        "isMenu TINYINT ,sequence INTEGER ,defPermission TEXT,name TEXT, instituteId INTEGER )";

        String videoplayingtime = "CREATE TABLE IF NOT EXISTS  videoplayingtime("
                + " videoPlayingTimeId INTEGER,"
                + "  currentDuration INTEGER ,"
                + " totalDuration INTEGER ,"
                + " publicUserId TEXT ,"
                + " eisUserId TINYINT ,"
                + " videoId INTEGER "
                + " )";

        // This is the ver15 definition plus the four scoring columns that ver18 adds.
        String ottestquestionresultsection = "CREATE TABLE ottestquestionresultsection ("
                + "   otTestQuestionResultSectionId INTEGER,"
                + "   ottestResultId INTEGER,"
                + "   otQuestionId INTEGER,"
                + "   otAnsByUser TEXT,"
                + "   otCorrect TINYINT,"
                + "   optSequesnce TEXT,"
                + "   queStartTime TEXT,"
                + "   queEndTime TEXT,"
                + "   answerStatus TEXT,"
                + "   otTestSectionSeqId INTEGER,"
                + "   perQuestMarks REAL,"
                + "   negativeMarks REAL,"
                + "   partialMarkingStatus TINYINT,"
                + "   partialMarksPerOption REAL,"
                + "   marks REAL"
                + " )";

        String ottestsection = "CREATE TABLE ottestsection ("
                + "  otTestSectionId INTEGER,"
                + "  name TEXT,"
                + "  marks INTEGER,"
                + "  otTestId INTEGER"
                + ")";

        String ottestsectionseq = "CREATE TABLE ottestsectionseq ("
                + "  otTestSectionSeqId INTEGER,"
                + "  name TEXT,\n"
                + "  otTestSectionId INTEGER,"
                + "  seqNo INTEGER,"
                + "  perQuestionMarks REAL"
                + ")";

        String CREATE_OTTESTSUBSECTIONINSTRUCTION = "CREATE TABLE ottestsubsectioninstruction"
                + " ("
                + "  otTestSubSectionInstructionId INTEGER,"
                + "  instruction TEXT,"
                + "  otLanguageId INTEGER,"
                + "  otTestSectionSeqId INTEGER"
                + "  ) ";

        String CREATE_OTLANGUAGE = "CREATE TABLE otlanguage"
                + " ("
                + "  otLanguageId INTEGER,"
                + "  name TEXT,"
                + "  shortCode TEXT,"
                + "  instituteId INTEGER"
                + ")";

        String dashboardContentItem = "CREATE TABLE dashboardcontentitem ("
                + "   contentAction TEXT,"
                + "   title TEXT,"
                + "   imagePath TEXT,"
                + "   isDefaultIcon INTEGER,"
                + "   seq INTEGER)";

        // This is the ver17 definition plus isVisited from ver19.
        String ottestresultsection = "CREATE TABLE ottestresultsection ("
                + "   ottestResultSectionId INTEGER,"
                + "   ottestResultId INTEGER,"
                + "   ottestSectionSeqId INTEGER,"
                + "   remainTime INTEGER,"
                + "  isVisited INTEGER"
                + ")";

        // Added for offline video
        String offlineVideo = "CREATE TABLE IF NOT EXISTS offlinevideo "
                + "("
                + "  videoId INTEGER PRIMARY KEY ,"
                + "  title TEXT ,"
                + "  videoLink TEXT,"
                + "  description TEXT ,"
                + " thumbnailPath TEXT,"
                + "  uploadDate TEXT"
                + ") ";

        // The only required ordering is settings before its INSERT. No foreign keys are declared,
        // so the other tables can be created in any order.
        db.execSQL(CREATE_PROFILE);
        db.execSQL(CREATE_SETTINGS);
        db.execSQL(INITIALIZE_SETTINGS);
        db.execSQL(CREATE_PUSHNOTIF);
        db.execSQL(CREATE_BATCH);
        db.execSQL(CREATE_OTSUBJECT);
        db.execSQL(CREATE_OTTOPIC);
        db.execSQL(CREATE_OTTEST);
        db.execSQL(CREATE_OTQUESTION);
        db.execSQL(CREATE_OTTESTQUESTION);
        db.execSQL(CREATE_OTTESTCONFIG);
        db.execSQL(CREATE_OTTESTRESULT);
        db.execSQL(CREATE_OTTESTQUESTIONRESULT);
        db.execSQL(CREATE_OTTESTCATDISPLAY);
        db.execSQL(CREATE_INSTFORMCONFIG);
        db.execSQL(INSTITUTE_MODULE_APP);
        db.execSQL(CREATE_PERMISSION_APP);
        db.execSQL(videoplayingtime);
        db.execSQL(ottestquestionresultsection);
        db.execSQL(ottestsection);
        db.execSQL(ottestsectionseq);
        db.execSQL(CREATE_OTTESTSUBSECTIONINSTRUCTION);
        db.execSQL(CREATE_OTLANGUAGE);
        db.execSQL(dashboardContentItem);
        db.execSQL(ottestresultsection);
        db.execSQL(offlineVideo);
    }
}
