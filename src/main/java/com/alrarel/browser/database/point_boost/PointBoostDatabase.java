/*
 * Stores point boosts and their per-language translation texts in a local SQLite database, and
 * rebuilds PointBoost objects from those rows. One lazily created instance owns a single
 * PointBoostDatabaseHelper. The callback methods pass their matching *Blocking query and the
 * caller's continuation to dispatchTask, while the *Blocking methods run their SQL on the calling
 * thread. Writes store boost rows and translation rows separately, and both boost readers join
 * them back by looking up the dialog and label translation keys stored on each row. The visible
 * and redeemed lists are filtered in Java on top of the plain row read.
 */
package com.alrarel.browser.database.point_boost;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.browser.database.BaseDatabase;
import com.alrarel.browser.database.point_boost.PointBoostDatabaseHelper.BoostTranslation;
import com.alrarel.browser.database.point_boost.PointBoostDatabaseHelper.OneTimeBoosts;
import com.alrarel.browser.helpers.DefaultBrowserHelper;
import com.alrarel.browser.helpers.FTUEHelper;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.MapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.base.ContextUtils;

public class PointBoostDatabase extends BaseDatabase {
  private static final String TAG = PointBoostDatabase.class.getSimpleName();

  /**
   * Volatile so that the double-checked locking in getInstance publishes a fully constructed
   * object to threads that skip the synchronized block.
   */
  private static volatile PointBoostDatabase instance = null;
  /**
   * Set once by the private constructor; every read and write in this class goes through it.
   */
  private PointBoostDatabaseHelper dbHelper = null;

  /**
   * Creates the instance on first use with the application context from ContextUtils. The second
   * null check inside the lock stops two threads that both saw null from each building a helper.
   */
  public static PointBoostDatabase getInstance() {
    if (instance == null) {
      synchronized (PointBoostDatabase.class) {
        if (instance == null) {
          instance = new PointBoostDatabase(ContextUtils.getApplicationContext());
        }
      }
    }
    return instance;
  }

  private PointBoostDatabase(Context context) {
    this.dbHelper = new PointBoostDatabaseHelper(context);
  }

  /**
   * Sends getBoostsBlocking, which applies the expiry filter, through dispatchTask and delivers
   * its list to completion. The next two methods do the same for the visible and the redeemed
   * lists.
   */
  public void getBoosts(Continuation<List<PointBoost>> completion) {
    dispatchTask(this::getBoostsBlocking, completion);
  }

  public void getVisibleBoosts(Continuation<List<PointBoost>> completion) {
    dispatchTask(this::getVisibleBoostsBlocking, completion);
  }

  public void getRedeemedBoosts(Continuation<List<PointBoost>> completion) {
    dispatchTask(this::getRedeemedBoostsBlocking, completion);
  }

  public void recordBoostBlocking(PointBoost boost) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    recordBoostBlockingImpl(db, boost);
  }

  /**
   * Writes all boosts inside one transaction so they are committed together. An unredeemed
   * welcome-modal boost also has its type saved through FTUEHelper before its row is inserted.
   */
  public void recordBoostsBlocking(Iterable<PointBoost> boosts) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    for (PointBoost pointBoost : boosts) {
      // If it is an unredeemed welcome modal boost, remember its type
      if (!pointBoost.isRedeemed() && FTUEHelper.isWelcomeModalBoost(pointBoost.getType())) {
        FTUEHelper.setWelcomeBoostType(pointBoost.getType());
      }
      recordBoostBlockingImpl(db, pointBoost);
    }
    // Marking the transaction successful makes endTransaction commit instead of rolling back.
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  /**
   * Maps each PointBoost field to its column, storing the icon type as its string form and the
   * format parameters as the JSON text from getFormatStringParamsJson. Because boost_uuid is
   * declared UNIQUE ON CONFLICT REPLACE, inserting a boost whose uuid already exists replaces the
   * old row rather than adding a second one, so recording the same boost again acts as an update.
   */
  private void recordBoostBlockingImpl(SQLiteDatabase db, PointBoost boost) {
    verifyThread();
    ContentValues values = new ContentValues();
    values.put(PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_BOOST_UUID, boost.getUuid());
    values.put(PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_PROGRESS, boost.getProgress());
    values.put(
        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_POINT_VALUE, boost.getPointValue());
    values.put(PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_TYPE, boost.getType());
    values.put(
        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG,
        boost.getTranslationDialogKey());
    values.put(
        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL,
        boost.getTranslationLabelKey());
    values.put(
        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_ICON, String.valueOf(boost.getIconType()));
    values.put(
        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_EXPIRES_AT, boost.getExpiresAt());
    values.put(
        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_IS_REDEEMABLE,
        boost.isRedeemable());
    values.put(PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_PRIORITY, boost.getPriority());
    values.put(
        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_REDEEMED_ON, boost.getRedeemedOn());
    values.put(
        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_FORMAT_STRING_PARAMS,
        boost.getFormatStringParamsJson());

    db.insert(PointBoostDatabaseHelper.OneTimeBoosts.TABLE_NAME, null, values);
  }

  /**
   * Takes a map of translation id to (language to text) and writes one row per inner entry in a
   * single transaction. For example, {k: {en: Hi, fr: Salut}} gives the two rows (k, en, Hi) and
   * (k, fr, Salut). The UNIQUE (translation_id, language) REPLACE rule makes a repeated id and
   * language pair overwrite the earlier text, and an empty outer or inner map writes nothing.
   */
  public void recordTranslationsBlocking(Map<String, Map<String, String>> translations) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();

    for (Map.Entry<String, Map<String, String>> translationsById : translations.entrySet()) {

      String translationId = translationsById.getKey();

      for (Map.Entry<String, String> translationsByLang :
          translationsById.getValue().entrySet()) {

        ContentValues values = new ContentValues();
        values.put(
            PointBoostDatabaseHelper.BoostTranslation.COLUMN_NAME_TRANSLATION_ID, translationId);
        values.put(
            PointBoostDatabaseHelper.BoostTranslation.COLUMN_NAME_LANGUAGE,
            translationsByLang.getKey());
        values.put(
            PointBoostDatabaseHelper.BoostTranslation.COLUMN_NAME_TRANSLATION,
            translationsByLang.getValue());

        db.insert(PointBoostDatabaseHelper.BoostTranslation.TABLE_NAME, null, values);
      }
    }
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  /**
   * Sets only redeemed_on, to the given timestamp, on the row whose uuid matches. The other
   * columns stay as stored, and an unknown uuid updates no row.
   */
  public void setBoostRedeemedBlocking(PointBoost boost, long redeemedOnTimestamp) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(
        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_REDEEMED_ON,
        redeemedOnTimestamp);
    db.update(
        PointBoostDatabaseHelper.OneTimeBoosts.TABLE_NAME,
        values,
        OneTimeBoosts.COLUMN_NAME_BOOST_UUID + " = ?",
        new String[] {boost.getUuid()});
  }

  /**
   * Defaults to the filtered read below.
   */
  public List<PointBoost> getBoostsBlocking() {
    return getBoostsBlocking(true);
  }

  /**
   * When the flag is true, the where clause keeps rows whose expires_at is later than the current
   * time in seconds or equals -1, so the filter is on expiry, not on redeemed_on. With now = 1000,
   * rows with expires_at 1500 or -1 are returned, while rows with 500, or with the schema default
   * 0, are not. With false, no where clause is used and every row is read.
   */
  public List<PointBoost> getBoostsBlocking(boolean excludeRedeemed) {
    verifyThread();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    ArrayList<PointBoost> ret = new ArrayList<>();

    String where = null;
    String[] whereValues = null;
    long now = System.currentTimeMillis() / 1000; // get seconds
    if (excludeRedeemed) {
      where = OneTimeBoosts.COLUMN_NAME_EXPIRES_AT + " > ? OR " + OneTimeBoosts.COLUMN_NAME_EXPIRES_AT + " = ?";
      whereValues = new String[] {String.valueOf(now), String.valueOf(-1)};
    }

    Cursor allBoosts =
        db.query(
            OneTimeBoosts.TABLE_NAME,
            OneTimeBoosts.projection(),
            where,
            whereValues,
            null,
            null,
            null);

    try {
      // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never runs
      // and an empty list is returned.
      allBoosts.moveToFirst();
      while (!allBoosts.isAfterLast()) {
        String dialogTranslationKey =
            allBoosts.getString(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG));
        String labelTranslationKey =
            allBoosts.getString(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL));

        // A null key gives an empty map without a query; otherwise each row costs one extra query
        // on the translation table through getTranslationsBlocking.
        Map<String, String> dialogTranslations =
            (dialogTranslationKey == null)
                ? Collections.<String, String>emptyMap()
                : getTranslationsBlocking(dialogTranslationKey);

        Map<String, String> labelTranslations =
            (labelTranslationKey == null)
                ? Collections.<String, String>emptyMap()
                : getTranslationsBlocking(labelTranslationKey);

        // The redeemable flag reads as true only when the column holds exactly 1. Columns are
        // found by name, so the order of projection() does not matter here.
        ret.add(
            new PointBoost(
                allBoosts.getString(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_BOOST_UUID)),
                allBoosts.getInt(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_PROGRESS)),
                allBoosts.getInt(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_POINT_VALUE)),
                allBoosts.getString(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_TYPE)),
                dialogTranslationKey,
                labelTranslationKey,
                dialogTranslations,
                labelTranslations,
                allBoosts.getString(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_ICON)),
                allBoosts.getInt(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_EXPIRES_AT)),
                allBoosts.getInt(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_IS_REDEEMABLE)) == 1,
                allBoosts.getInt(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_PRIORITY)),
                allBoosts.getInt(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_REDEEMED_ON)),
                MapUtil.fromJson(allBoosts.getString(allBoosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_FORMAT_STRING_PARAMS)))));

        allBoosts.moveToNext();
      }
    } finally {
      // Closed in finally so the cursor is released even if building a PointBoost throws.
      allBoosts.close();
    }
    return ret;
  }

  /**
   * Starts from the expiry-filtered list and drops redeemed boosts. A redeemable boost whose type
   * contains default_browser is shown only once DefaultBrowserHelper reports this browser as the
   * default. Non-redeemable boosts of that type, and boosts of any other type, pass as long as
   * they are unredeemed.
   */
  public List<PointBoost> getVisibleBoostsBlocking() {
    List<PointBoost> allBoosts = getBoostsBlocking();
    List<PointBoost> visibleBoosts = new ArrayList<PointBoost>();
    for (PointBoost boost : allBoosts) {
      if (!boost.isRedeemed() &&
          (!boost.getType().contains("default_browser") ||
              !boost.isRedeemable() ||
              DefaultBrowserHelper.isDefaultBrowser())) {
        visibleBoosts.add(boost);
      }
    }
    return visibleBoosts;
  }

  /**
   * Reads every row, expired ones included, and keeps those with redeemed_on above 0. The column
   * defaults to -1, so boosts never passed to setBoostRedeemedBlocking drop out. The comparator b2
   * - b1 sorts in descending order, so boosts redeemed at 200 and 300 come out as 300 then 200.
   */
  public List<PointBoost> getRedeemedBoostsBlocking() {
    List<PointBoost> allBoosts = getBoostsBlocking(false);
    List<PointBoost> redeemedBoosts = new ArrayList<PointBoost>();
    for (PointBoost boost : allBoosts) {
      if (boost.getRedeemedOn() > 0) {
        // boost is redeemed, because redeemedOnTimestamp is a positive number
        redeemedBoosts.add(boost);
      }
    }
    // Sort by when they were redeemed, with the most recently redeemed first
    Collections.sort(redeemedBoosts,
        (PointBoost b1, PointBoost b2) -> b2.getRedeemedOn() - b1.getRedeemedOn());
    return redeemedBoosts;
  }

  /**
   * Returns a map of language to text for one translation id; an id with no rows yields an empty
   * HashMap. The unique (id, language) key means each language appears at most once.
   */
  public Map<String, String> getTranslationsBlocking(String translationId) {
    verifyThread();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Map<String, String> translations = new HashMap<>();

    Cursor boostTranslation =
        db.query(
            PointBoostDatabaseHelper.BoostTranslation.TABLE_NAME,
            PointBoostDatabaseHelper.BoostTranslation.projection(),
            PointBoostDatabaseHelper.BoostTranslation.COLUMN_NAME_TRANSLATION_ID + " = ?",
            new String[] {translationId},
            null,
            null,
            null);

    try {
      boostTranslation.moveToFirst();
      while (!boostTranslation.isAfterLast()) {
        translations.put(
            boostTranslation.getString(
                boostTranslation.getColumnIndex(BoostTranslation.COLUMN_NAME_LANGUAGE)),
            boostTranslation.getString(
                boostTranslation.getColumnIndex(BoostTranslation.COLUMN_NAME_TRANSLATION)));
        boostTranslation.moveToNext();
      }
    } finally {
      boostTranslation.close();
    }
    return translations;
  }

  /**
   * Removes only the boost row whose uuid matches; the translation rows it refers to are not
   * touched.
   */
  public void deleteBoostBlocking(PointBoost boost) {
    verifyThread();
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.delete(PointBoostDatabaseHelper.OneTimeBoosts.TABLE_NAME,
        OneTimeBoosts.COLUMN_NAME_BOOST_UUID + "=?", new String[] {boost.getUuid()});
  }

  /**
   * Returns a boost built from the first row whose type equals the argument, or null when no row
   * matches. Unlike getBoostsBlocking, it applies no expiry filter. When several rows share the
   * type, no ordering is given, so SQLite decides which row comes first.
   */
  public PointBoost getBoostForType(String type) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor boosts =
        db.query(
            PointBoostDatabaseHelper.OneTimeBoosts.TABLE_NAME,
            PointBoostDatabaseHelper.OneTimeBoosts.projection(),
            PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_TYPE + " = ?",
            new String[] {type},
            null,
            null,
            null);
    PointBoost boost = null;

    try {
      boosts.moveToFirst();

      // parse out the first boost
      if (!boosts.isAfterLast()) {
        String dialogTranslationKey =
            boosts.getString(
                boosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_TRANSLATION_DIALOG));
        String labelTranslationKey =
            boosts.getString(boosts.getColumnIndex(OneTimeBoosts.COLUMN_NAME_TRANSLATION_LABEL));

        Map<String, String> dialogTranslations =
            (dialogTranslationKey == null)
                ? Collections.<String, String>emptyMap()
                : getTranslationsBlocking(dialogTranslationKey);

        Map<String, String> labelTranslations =
            (labelTranslationKey == null)
                ? Collections.<String, String>emptyMap()
                : getTranslationsBlocking(labelTranslationKey);

        boost =
            new PointBoost(
                boosts.getString(
                    boosts.getColumnIndex(
                        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_BOOST_UUID)),
                boosts.getInt(
                    boosts.getColumnIndex(
                        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_PROGRESS)),
                boosts.getInt(
                    boosts.getColumnIndex(
                        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_POINT_VALUE)),
                boosts.getString(
                    boosts.getColumnIndex(
                        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_TYPE)),
                dialogTranslationKey,
                labelTranslationKey,
                dialogTranslations,
                labelTranslations,
                boosts.getString(
                    boosts.getColumnIndex(
                        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_ICON)),
                boosts.getInt(
                    boosts.getColumnIndex(
                        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_EXPIRES_AT)),
                boosts.getInt(
                    boosts.getColumnIndex(
                        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_IS_REDEEMABLE)) == 1,
                boosts.getInt(
                    boosts.getColumnIndex(
                        PointBoostDatabaseHelper.OneTimeBoosts.COLUMN_NAME_PRIORITY)),
                MapUtil.fromJson(boosts.getString(
                    boosts.getColumnIndex(
                        PointBoostDatabaseHelper.OneTimeBoosts
                            .COLUMN_NAME_FORMAT_STRING_PARAMS)))
                    );
      }

    } finally {
      boosts.close();
    }

    return boost;
  }
}
