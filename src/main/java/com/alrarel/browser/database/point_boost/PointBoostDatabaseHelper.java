/*
 * Defines the schema of the point boost database and the numbered steps that build it. Migrations
 * are held in a SparseArray keyed by schema version. Entry N's apply moves the schema from version
 * N-1 to N, and its rollback undoes that step. getMigration hands the steps out by number, and
 * getDatabaseVersion reports the target of 6. The two nested classes hold the table and column
 * names that PointBoostDatabase uses, so queries and DDL share one spelling.
 */
package com.alrarel.browser.database.point_boost;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

public class PointBoostDatabaseHelper extends BaseDatabaseHelper {

  /**
   * Kept equal to the highest key in migrations, because getMigration returns null for a version
   * that has no entry.
   */
  public static final int DATABASE_VERSION = 6;
  public static final String DATABASE_NAME = "alrarel_point_boost";

  /**
   * Static and filled once in the class initializer, so every helper instance shares the same
   * steps.
   */
  private static final SparseArray<Migration> migrations;
  static {
    migrations = new SparseArray<>();
    migrations.put(
        1,
        new Migration() {
          // Creates the boost table keyed by boost_uuid. The UNIQUE ON CONFLICT REPLACE clause
          // turns an insert with an existing uuid into a replacement of that row, and
          // recordBoostBlockingImpl relies on this to update boosts.
          public void apply(SQLiteDatabase db) {
            db.execSQL(
                "CREATE TABLE " + OneTimeBoosts.TABLE_NAME + " (" + 
                  OneTimeBoosts.COLUMN_NAME_BOOST_UUID + " TEXT PRIMARY KEY, " + 
                  OneTimeBoosts.COLUMN_NAME_PROGRESS + " INTEGER, " + 
                  OneTimeBoosts.COLUMN_NAME_POINT_VALUE + " INTEGER, " + 
                  OneTimeBoosts.COLUMN_NAME_TYPE + " TEXT, " + 
                  OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG + " TEXT, " + 
                  OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL + " TEXT, " + 
                  OneTimeBoosts.COLUMN_NAME_ICON + " TEXT, " + 
                  "UNIQUE (" + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + ") ON CONFLICT REPLACE " + 
               " " + 
              ")");
          }

          // Dropping the table undoes version 1 completely and discards every stored boost.
          public void rollback(SQLiteDatabase db) {
            db.execSQL("DROP TABLE " + OneTimeBoosts.TABLE_NAME);
          }
        });
        migrations.put(
            2,
            new Migration(){
              // Translation rows are unique per translation id and language, and a repeated pair
              // replaces the older text instead of failing the insert.
              public void apply(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + 
                  BoostTranslation.TABLE_NAME + " (" + 
                  BoostTranslation.COLUMN_NAME_TRANSLATION_ID + " TEXT, " +
                  BoostTranslation.COLUMN_NAME_LANGUAGE + " TEXT, " + 
                  BoostTranslation.COLUMN_NAME_TRANSLATION + " TEXT, " + 
                  "UNIQUE (" + BoostTranslation.COLUMN_NAME_TRANSLATION_ID + ", " + 
                    BoostTranslation.COLUMN_NAME_LANGUAGE + ") ON CONFLICT REPLACE " +
                " " + 
                ")");
              }

              // Removes the translation table together with all its rows.
              public void rollback(SQLiteDatabase db){
                db.execSQL("DROP TABLE " + BoostTranslation.TABLE_NAME);
              }
            });
        migrations.put(
            3,
            new Migration(){
              // Existing rows get expires_at 0, which the expiry filter in PointBoostDatabase
              // treats as already expired; only -1 or a future time in seconds keeps a boost
              // visible there.
              public void apply(SQLiteDatabase db) {
                db.execSQL("ALTER TABLE " + OneTimeBoosts.TABLE_NAME + " ADD COLUMN "
                + OneTimeBoosts.COLUMN_NAME_EXPIRES_AT + " INTEGER DEFAULT 0");
              }

              // Rebuilds the table rather than dropping the column: it creates a _temp table with
              // the version 2 columns and the same unique rule, copies those columns across, drops
              // the original and renames the copy.
              public void rollback(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + OneTimeBoosts.TABLE_NAME + "_temp"
                + " (" + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + " TEXT PRIMARY KEY, "
                + OneTimeBoosts.COLUMN_NAME_PROGRESS + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_POINT_VALUE + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_TYPE + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_ICON + " TEXT, "
                + "UNIQUE (" + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + ") ON CONFLICT REPLACE "
                + " )");
                // INSERT ... SELECT matches columns by position, so this list must follow the
                // column order of the temp table.
                db.execSQL("INSERT INTO " + OneTimeBoosts.TABLE_NAME + "_temp SELECT "
                + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + ", "
                + OneTimeBoosts.COLUMN_NAME_PROGRESS + ", "
                + OneTimeBoosts.COLUMN_NAME_POINT_VALUE + ", "
                + OneTimeBoosts.COLUMN_NAME_TYPE + ", "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG + ", "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL + ", "
                + OneTimeBoosts.COLUMN_NAME_ICON
                + " FROM " + OneTimeBoosts.TABLE_NAME);
                // The original must be dropped before the rename, because the target name has to
                // be free.
                db.execSQL("DROP TABLE " + OneTimeBoosts.TABLE_NAME);
                db.execSQL("ALTER TABLE " + OneTimeBoosts.TABLE_NAME + "_temp RENAME TO "
                + OneTimeBoosts.TABLE_NAME);
              }
            });
        migrations.put(
            4,
            new Migration(){
              // is_redeemable is added with no default, so existing rows hold NULL in it; priority
              // starts at 0.
              public void apply(SQLiteDatabase db) {
                db.execSQL("ALTER TABLE " + OneTimeBoosts.TABLE_NAME + " ADD COLUMN "
                + OneTimeBoosts.COLUMN_NAME_IS_REDEEMABLE + " BOOLEAN");
                db.execSQL("ALTER TABLE " + OneTimeBoosts.TABLE_NAME + " ADD COLUMN "
                + OneTimeBoosts.COLUMN_NAME_PRIORITY + " INTEGER DEFAULT 0");
              }

              // Same rebuild as the version 3 rollback, this time keeping expires_at and leaving
              // out the two columns added by version 4.
              public void rollback(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + OneTimeBoosts.TABLE_NAME + "_temp"
                + " (" + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + " TEXT PRIMARY KEY, "
                + OneTimeBoosts.COLUMN_NAME_PROGRESS + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_POINT_VALUE + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_TYPE + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_ICON + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_EXPIRES_AT + " INTEGER, "
                + "UNIQUE (" + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + ") ON CONFLICT REPLACE "
                + " )");
                db.execSQL("INSERT INTO " + OneTimeBoosts.TABLE_NAME + "_temp SELECT "
                + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + ", "
                + OneTimeBoosts.COLUMN_NAME_PROGRESS + ", "
                + OneTimeBoosts.COLUMN_NAME_POINT_VALUE + ", "
                + OneTimeBoosts.COLUMN_NAME_TYPE + ", "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG + ", "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL + ", "
                + OneTimeBoosts.COLUMN_NAME_ICON + ", "
                + OneTimeBoosts.COLUMN_NAME_EXPIRES_AT
                + " FROM " + OneTimeBoosts.TABLE_NAME);
                db.execSQL("DROP TABLE " + OneTimeBoosts.TABLE_NAME);
                db.execSQL("ALTER TABLE " + OneTimeBoosts.TABLE_NAME + "_temp RENAME TO "
                + OneTimeBoosts.TABLE_NAME);
              }
            });
        migrations.put(
            5,
            new Migration(){
              // redeemed_on defaults to -1, so existing boosts count as unredeemed, because
              // getRedeemedBoostsBlocking accepts only values above 0.
              public void apply(SQLiteDatabase db) {
                db.execSQL("ALTER TABLE " + OneTimeBoosts.TABLE_NAME + " ADD COLUMN "
                + OneTimeBoosts.COLUMN_NAME_REDEEMED_ON + " INTEGER DEFAULT -1");
              }

              // Rebuilds the table with the version 4 columns, so stored redemption timestamps are
              // discarded.
              public void rollback(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + OneTimeBoosts.TABLE_NAME + "_temp"
                + " (" + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + " TEXT PRIMARY KEY, "
                + OneTimeBoosts.COLUMN_NAME_PROGRESS + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_POINT_VALUE + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_TYPE + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_ICON + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_EXPIRES_AT + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_IS_REDEEMABLE + " BOOLEAN, "
                + OneTimeBoosts.COLUMN_NAME_PRIORITY + " INTEGER DEFAULT 0, "
                + "UNIQUE (" + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + ") ON CONFLICT REPLACE "
                + " )");
                db.execSQL("INSERT INTO " + OneTimeBoosts.TABLE_NAME + "_temp SELECT "
                + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + ", "
                + OneTimeBoosts.COLUMN_NAME_PROGRESS + ", "
                + OneTimeBoosts.COLUMN_NAME_POINT_VALUE + ", "
                + OneTimeBoosts.COLUMN_NAME_TYPE + ", "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG + ", "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL + ", "
                + OneTimeBoosts.COLUMN_NAME_ICON + ", "
                + OneTimeBoosts.COLUMN_NAME_EXPIRES_AT + ", "
                + OneTimeBoosts.COLUMN_NAME_IS_REDEEMABLE + ", "
                + OneTimeBoosts.COLUMN_NAME_PRIORITY
                + " FROM " + OneTimeBoosts.TABLE_NAME);
                db.execSQL("DROP TABLE " + OneTimeBoosts.TABLE_NAME);
                db.execSQL("ALTER TABLE " + OneTimeBoosts.TABLE_NAME + "_temp RENAME TO "
                + OneTimeBoosts.TABLE_NAME);
              }
            });

        migrations.put(
            6,
            new Migration(){
              // Existing rows get NULL format parameters; new rows store the JSON text from
              // getFormatStringParamsJson.
              public void apply(SQLiteDatabase db) {
                db.execSQL("ALTER TABLE " + OneTimeBoosts.TABLE_NAME + " ADD COLUMN "
                + OneTimeBoosts.COLUMN_NAME_FORMAT_STRING_PARAMS + " TEXT");
              }

              // Rebuilds the table with the version 5 columns, carrying redeemed_on and its -1
              // default into the copy.
              public void rollback(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + OneTimeBoosts.TABLE_NAME + "_temp"
                + " (" + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + " TEXT PRIMARY KEY, "
                + OneTimeBoosts.COLUMN_NAME_PROGRESS + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_POINT_VALUE + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_TYPE + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_ICON + " TEXT, "
                + OneTimeBoosts.COLUMN_NAME_EXPIRES_AT + " INTEGER, "
                + OneTimeBoosts.COLUMN_NAME_IS_REDEEMABLE + " BOOLEAN, "
                + OneTimeBoosts.COLUMN_NAME_PRIORITY + " INTEGER DEFAULT 0, "
                + OneTimeBoosts.COLUMN_NAME_REDEEMED_ON + " INTEGER DEFAULT -1, "
                + "UNIQUE (" + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + ") ON CONFLICT REPLACE "
                + " )");
                db.execSQL("INSERT INTO " + OneTimeBoosts.TABLE_NAME + "_temp SELECT "
                + OneTimeBoosts.COLUMN_NAME_BOOST_UUID + ", "
                + OneTimeBoosts.COLUMN_NAME_PROGRESS + ", "
                + OneTimeBoosts.COLUMN_NAME_POINT_VALUE + ", "
                + OneTimeBoosts.COLUMN_NAME_TYPE + ", "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG + ", "
                + OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL + ", "
                + OneTimeBoosts.COLUMN_NAME_ICON + ", "
                + OneTimeBoosts.COLUMN_NAME_EXPIRES_AT + ", "
                + OneTimeBoosts.COLUMN_NAME_IS_REDEEMABLE + ", "
                + OneTimeBoosts.COLUMN_NAME_PRIORITY + ", "
                + OneTimeBoosts.COLUMN_NAME_REDEEMED_ON
                + " FROM " + OneTimeBoosts.TABLE_NAME);
                db.execSQL("DROP TABLE " + OneTimeBoosts.TABLE_NAME);
                db.execSQL("ALTER TABLE " + OneTimeBoosts.TABLE_NAME + "_temp RENAME TO "
                + OneTimeBoosts.TABLE_NAME);
              }
            });
  }

  /**
   * Hands the fixed database name and target version to the base helper.
   */
  public PointBoostDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Names for the boost table. Renaming a constant changes the DDL that new databases get but not
   * columns already on disk, so existing databases would stop matching the names used by
   * PointBoostDatabase.
   */
  public abstract static class OneTimeBoosts implements BaseColumns {
    public static final String TABLE_NAME = "one_time_boosts";
    public static final String COLUMN_NAME_BOOST_UUID = "boost_uuid";
    public static final String COLUMN_NAME_PROGRESS = "progress";
    public static final String COLUMN_NAME_POINT_VALUE = "point_value";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_TRANSLATION_DIALOG = "translation_dialog";
    public static final String COLUMN_NAME_TRANSLATION_LABEL = "translation_label";
    public static final String COLUMN_NAME_ICON = "icon";
    public static final String COLUMN_NAME_EXPIRES_AT = "expires_at";
    public static final String COLUMN_NAME_IS_REDEEMABLE = "is_redeemable";
    public static final String COLUMN_NAME_PRIORITY = "priority";
    public static final String COLUMN_NAME_REDEEMED_ON = "redeemed_on";
    public static final String COLUMN_NAME_FORMAT_STRING_PARAMS = "format_string_params";

    /**
     * Returns a new array on each call that lists every column present at version 6.
     */
    public static String[] projection() {
      return new String[] {
        COLUMN_NAME_BOOST_UUID,
        COLUMN_NAME_PROGRESS,
        COLUMN_NAME_POINT_VALUE,
        COLUMN_NAME_TYPE,
        COLUMN_NAME_TRANSLATION_DIALOG,
        COLUMN_NAME_TRANSLATION_LABEL,
        COLUMN_NAME_ICON,
        COLUMN_NAME_EXPIRES_AT,
        COLUMN_NAME_IS_REDEEMABLE,
        COLUMN_NAME_PRIORITY,
        COLUMN_NAME_REDEEMED_ON,
        COLUMN_NAME_FORMAT_STRING_PARAMS
      };
    }
  }

  /**
   * Names for the translation table, whose rows map a translation id and a language to a single
   * text.
   */
  public abstract static class BoostTranslation implements BaseColumns {
    public static final String TABLE_NAME = "boost_translation";
    public static final String COLUMN_NAME_TRANSLATION_ID = "translation_id";
    public static final String COLUMN_NAME_LANGUAGE = "language";
    public static final String COLUMN_NAME_TRANSLATION = "translation";

    public static String[] projection() {
      return new String[] {COLUMN_NAME_TRANSLATION_ID, COLUMN_NAME_LANGUAGE, COLUMN_NAME_TRANSLATION};
    }
  }

  /**
   * Reports the schema version that the migrations lead to.
   */
  protected int getDatabaseVersion() {
    return DATABASE_VERSION;
  }

  /**
   * Returns the step for one version, or null when no entry exists, as SparseArray.get does for a
   * missing key.
   */
  protected Migration getMigration(int version) {
    return migrations.get(version);
  }
}
