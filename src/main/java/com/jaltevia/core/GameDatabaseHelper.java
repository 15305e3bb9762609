/*
 * Keeps an SQLite database, opened at schema version 8 through SQLiteOpenHelper, that holds
 * serialized data rows keyed by a hash, Facebook friend lists keyed by fbid and uid, and payment
 * orders keyed by sdkid. Writers turn beans into JSON with Gson and insert them with a starting
 * upload_result. queryTable returns an open cursor over a table, and updateBatch, updateTable,
 * deleteBatch and deleteByHash mark or remove rows by hash. Most public methods are synchronized
 * on the helper and catch and log exceptions instead of throwing, so callers see a failure only as
 * a null result or an unchanged table.
 */
package com.jaltevia.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.jaltevia.bean.DataSDK;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.gs.bean.GSBean;

import java.util.List;

public class GameDatabaseHelper extends SQLiteOpenHelper {
	// CHECKSTYLE:OFF
	private final String createGsDataFixSql = "create table if not exists TB_GSDataFix(_id integer primary key autoincrement,data text,hash text,upload_result text,fail_reason text,thirteenTimeL integer);";
	private final String createFbFriendSql = "create table if not exists TB_FBFriend(_id integer primary key autoincrement,fbid text NOT NULL UNIQUE,uid text,friends_json text);";
	private final String createPayStateSql = "create table if not exists TB_PayState(_id integer primary key autoincrement,sdkid text NOT NULL UNIQUE,upload_result text,payinfo_json text,pay_type text);";
	/**
	 * Filled by String.format with table, reason and hash in that order; callers double single
	 * quotes in the reason first, and the matched row also gets upload_result -1.
	 */
	private final String updateFailReasonSql = "update %s set fail_reason='%s',upload_result='-1' where hash='%s'";
	// CHECKSTYLE:ON

	public GameDatabaseHelper(final Context context) {
		// The second argument is the database file name and 8 the schema version; a database
		// stored at a lower version triggers onUpgrade when it is first opened.
		super(context, StringTable.strings[94], null, 8);
		// open加载db文件，库不存在创建数据库
		LogUtils.logErrorWithTag("DBManager构造", "");
		// Opening the database here makes creation or upgrade happen during construction rather
		// than at the first query.
		this.getWritableDatabase();
	}

	/**
	 * 创建表 直接执行下列语句
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		// A SQLException in any statement skips the statements after it and is only logged, so the
		// later tables are not created.
		try {
			db.execSQL((StringTable.strings[100]));
			db.execSQL((StringTable.strings[111]));
			db.execSQL((StringTable.strings[114]));
			db.execSQL((StringTable.strings[316]));
			db.execSQL(createGsDataFixSql);// 创建GS数据表
			db.execSQL(createFbFriendSql);// 创建Facebook表
			db.execSQL(createPayStateSql);// 创建支付表
		} catch (final SQLException e) {
			LogUtils.logError("建表"
					+ e.toString());
		}
	}

	/**
	 * 升级表版本
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		// Unlike onCreate, no statement here is wrapped in a try, so a SQLException propagates out
		// of onUpgrade.
		LogUtils.logErrorWithTag("DBManager :onUpgrade-",
				"oldVersion=" + oldVersion
						+ ",newVersion=" + newVersion);
		// Only a version 1 database runs this step; the steps after it test with <= and no else,
		// so they chain.
		if (oldVersion == 1) {
			LogUtils.logErrorWithTag(
					"DBManager :onUpgrade:",
					"version2-sql:"
							+ StringTable.strings[233]);
			db.execSQL((StringTable.strings[233]));
		}
		if (oldVersion <= 2) {
			LogUtils.logErrorWithTag(
					"DBManager :onUpgrade:",
					"version3-sql:"
							+ StringTable.strings[235]
							+ StringTable.strings[248]
							+ StringTable.strings[249]);
			db.execSQL((StringTable.strings[235]));
			db.execSQL((StringTable.strings[248]));
			db.execSQL((StringTable.strings[249]));
			db.execSQL((StringTable.strings[252]));
			db.execSQL((StringTable.strings[253]));
			db.execSQL((StringTable.strings[254]));
			db.execSQL((StringTable.strings[255]));
			db.execSQL((StringTable.strings[256]));
			db.execSQL((StringTable.strings[257]));
			db.execSQL((StringTable.strings[258]));
			db.execSQL((StringTable.strings[259]));
			db.execSQL((StringTable.strings[260]));
			db.execSQL((StringTable.strings[261]));

			db.execSQL((StringTable.strings[264]));

		}
		if (oldVersion <= 3) {
			LogUtils.logErrorWithTag(
					"DBManager :onUpgrade:", "version4-sql:"
							+ StringTable.strings[316]);
			db.execSQL((StringTable.strings[316]));
		}
		if (oldVersion <= 4) {
			LogUtils.logErrorWithTag(
					"DBManager :onUpgrade:", "version5-sql:"
							+ StringTable.strings[316]);
			db.execSQL((StringTable.strings[316]));
		}
		// For example, oldVersion 5 runs this step and the two after it in order, creating
		// TB_GSDataFix, TB_FBFriend and TB_PayState.
		if (oldVersion <= 5) {
			LogUtils.logErrorWithTag(
					"DBManager :onUpgrade:", "version6-sql:"
							+ createGsDataFixSql);
			db.execSQL(createGsDataFixSql);
		}
		if (oldVersion <= 6) {
			LogUtils.logErrorWithTag(
					"DBManager :onUpgrade:", "version7-sql:"
							+ createFbFriendSql);
			db.execSQL(createFbFriendSql);
		}
		if (oldVersion <= 7) {
			LogUtils.logErrorWithTag(
					"DBManager :onUpgrade:", "version8-sql:"
							+ createPayStateSql);
			db.execSQL(createPayStateSql);
		}
	}

	/** 批量删除数据库数据 */
	public synchronized void deleteBatch(final String table,
			final List<String> hashs) {
		// 开启事务
		final SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			// All deletes share one transaction: setTransactionSuccessful is reached only if every
			// statement succeeds, so an exception on any hash rolls back the deletes already made
			// in this batch.
			db.beginTransaction();
			try {
				// A null list throws inside the try, which is logged and rolled back; an empty
				// list commits an empty transaction.
				for (final String hash : hashs) {
					final String deleteSql = String
							.format(StringTable.strings[97], table, hash);
					db.execSQL(deleteSql);
				}
				db.setTransactionSuccessful();
			} catch (final Exception ex) {
				LogUtils.logError(ex.toString());
			} finally {
				// endTransaction runs in finally so the transaction is committed or rolled back on
				// every path.
				db.endTransaction();
				LogUtils.logErrorWithTag(
						"DBManager ",
						"结束批量删除事务");
			}
		}
	}

	/** 传入需要删除的表 */
	public synchronized void deleteByHash(final String table, final String hash) {
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			// 根据hash删除数据库数据

			final String deleteSql = String.format(
					StringTable.strings[97], table, hash);
			LogUtils.logErrorWithTag(
					"delete事件:", deleteSql);
			if (db != null) {
				db.execSQL(deleteSql);
			}
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());
		}
	}

	/** 关闭数据库 */
	@Override
	public void close() {
		try {
			// getWritableDatabase opens the database if it is not open yet, and that handle is
			// then closed; super.close() is not called.
			final SQLiteClosable db = this.getWritableDatabase();
			if (db != null) {
				db.close();
			}
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());
		}
	}

	/**
	 * 删除支付的数据库
	 */
	public synchronized void deletePayStateByType(final String type) {
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			final String deleteSql = "delete from TB_PayState where pay_type=?";
			LogUtils.logErrorWithTag(
					"delete事件:", deleteSql);
			if (db != null) {
				// The type is bound as an argument rather than formatted into the SQL text.
				db.execSQL(deleteSql, new Object[] { type });
			}
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());
		}
	}

	/**
	 * 查询已存储的数据库的friends
	 */
	public synchronized String queryFriendsJson(final String uid,
			final String fbid) {
		// 获取TB_FBFriend表
		try {
			final SQLiteDatabase db = this.getReadableDatabase();
			// The query text goes through ChannelUtil.transferNumber before use; fbid and uid bind
			// to the placeholders in that order.
			final String sql = ChannelUtil.transferNumber("select * from TB_FBFriend where fbid=? and uid=?");
			LogUtils.logErrorWithTag(
					"DBManager",
					"查询语句：" + sql);
			// 游标查询

			final Cursor cursor = db.rawQuery(sql, new String[] { fbid, uid });
			try {
				// 判断记录是否存在
				if (cursor != null && cursor.getCount() != 0) {
					// 锁定第一位置
					cursor.moveToFirst();
					final String friends_json = cursor.getString(

					cursor.getColumnIndex("friends_json"));
					return friends_json;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());
		}
		// Null comes back when no row matches, on any exception, or when the stored friends_json
		// is itself null.
		return null;
	}

	/** 解析游戏推送index */
	public synchronized int parseGamePushIndex(final String indexStr,
			final boolean pushNotificationindex) {
		// Returns -1 when indexStr cannot be parsed, e.g. "12" gives 12 while "abc" or null gives
		// -1; pushNotificationindex is never read.
		int index = -1;
		try {
			index = Integer.valueOf(indexStr);
		} catch (final Exception e) {
			LogUtils.logError("DBManager-getGamePushIndex():"
					+ e.toString());
		}
		return index;
	}

	/**
	 * 查询已存储的数据库的已支付数据
	 */
	public synchronized UserOrder queryUserOrder(final String sdkId) {
		// 获取PayState表
		try {
			final SQLiteDatabase db = this.getReadableDatabase();
			String sql = ChannelUtil.transferNumber("select * from TB_PayState where sdkid=?");
			LogUtils.logErrorWithTag(
					"DBManager",
					"查询语句：" + sql);
			// 游标查询
			final Cursor cursor = db.rawQuery(sql, new String[] { sdkId });
			// 判断记录是否存在

			try {
				if (cursor != null && cursor.getCount() != 0) {
					// 锁定第一位置
					cursor.moveToFirst();
					final String payInfoJson = cursor.getString(

					cursor.getColumnIndex("payinfo_json"));
					final String uploadResult = cursor.getString(

					cursor.getColumnIndex("upload_result"));
					// The order comes from the stored JSON, but its upload state comes from the
					// upload_result column; null JSON gives a null order, the setter call then
					// throws, and the method returns null.
					final UserOrder order = new Gson().fromJson(payInfoJson,
							UserOrder.class);
					order.setUploadResult(uploadResult);
					return order;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());
		}
		return null;
	}

	/** 插入数据库数据 */
	public synchronized void insertGsData(final GSBean gsBean) {
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			final ContentValues cv = new ContentValues();
			final String jsonSdk = new Gson().toJson(gsBean);
			// 拼接hash字符串
			final StringBuilder sb = new StringBuilder();
			// The hash joins event id, a StringTable separator and the event time, so two beans
			// with the same id and time get the same hash.
			sb.append("").append(gsBean.getEventId())
					.append(StringTable.strings[232])
					.append(gsBean.getThirteenTime());
			final String hash = DigestUtils.hashHex(sb.toString());
			cv.put(StringTable.strings[157], jsonSdk);
			cv.put(StringTable.strings[204], hash);
			cv.put(StringTable.strings[237],
					StringTable.strings[75]);
			cv.put(StringTable.strings[263],
					gsBean.getThirteenTime());

			// Keys of the ContentValues are column names taken from StringTable, along with a
			// fixed starting upload value.
			db.insert("TB_GSDataFix", StringTable.strings[101], cv);
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());

		}
	}

	/** 插入新版GS数据 */
	public synchronized void insertUploadData(final UploadDataBean bean) {
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			final ContentValues cv = new ContentValues();
			// The same hash as ReportData builds for a new GS row: event id, separator, event time.
			cv.put(StringTable.strings[157], new Gson().toJson(bean));
			cv.put(StringTable.strings[204], DigestUtils.hashHex(bean.getEventId()
					+ StringTable.strings[232] + bean.getEventTime()));
			cv.put(StringTable.strings[237], StringTable.strings[75]);
			cv.put(StringTable.strings[263], bean.getEventTime());
			// Writes to the table named by StringTable index 113 rather than TB_GSDataFix;
			// queryTable, updateBatch and updateTable handle both names with the same fail-reason
			// and query templates.
			db.insert(StringTable.strings[113], StringTable.strings[101], cv);
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());
		}
	}

	/** 插入数据库数据 */
	public synchronized void insertRecord(final String table,
			final DataSDK dataSdk) {
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			// The current time in milliseconds is parsed from a string and stored with each row; a
			// non-numeric string throws and nothing is inserted.
			final Long thirteenTime = Long.valueOf(ChannelUtil.getCurrentTimeMillisString());
			// Only two table names are handled and any other name writes nothing; a null table
			// throws NullPointerException, which is logged.
			if (table.equals(StringTable.strings[96])) {
				final ContentValues cv = new ContentValues();
				final String jsonSdk = new Gson().toJson(dataSdk);
				// Here the hash covers the whole JSON of dataSdk, so identical objects hash alike.
				final String hash = DigestUtils.hashHex(jsonSdk);

				cv.put(StringTable.strings[157], jsonSdk);
				cv.put(StringTable.strings[204], hash);

				cv.put(StringTable.strings[125], thirteenTime);
				cv.put(StringTable.strings[237],
						StringTable.strings[75]);
				db.insert(table, StringTable.strings[101], cv);
			} else if (table.equals(StringTable.strings[95])) {
				final ContentValues cv = new ContentValues();
				// In this branch the hash column takes the transaction id instead of a digest, and
				// the signed and encrypted data are stored in their own columns beside three fixed
				// values.
				cv.put(StringTable.strings[62],
						StringTable.strings[77]);
				cv.put(StringTable.strings[57],
						StringTable.strings[78]);
				cv.put(StringTable.strings[46],
						StringTable.strings[79]);

				cv.put(StringTable.strings[204],
						dataSdk.getTransId());
				cv.put(StringTable.strings[150],
						dataSdk.getSignedData());
				cv.put(StringTable.strings[236],
						dataSdk.getEncryptedData());
				cv.put(StringTable.strings[125], thirteenTime);
				cv.put(StringTable.strings[237],
						StringTable.strings[75]);
				db.insert(table, StringTable.strings[101], cv);
			}
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());

		}
	}

	/** 插入Facebook Friends json */
	public synchronized void saveFriendsJson(final String uid,
			final String fbid, final String friendsJson) {
		// 获取TB_FBFriend表
		try {
			final SQLiteDatabase db = this.getReadableDatabase();
			final String sql = ChannelUtil.transferNumber("select * from TB_FBFriend where fbid=? and uid=?");
			LogUtils.logErrorWithTag(
					"DBManager",
					"查询语句：" + sql);
			// 游标查询

			final Cursor cursor = db.rawQuery(sql, new String[] { fbid, uid });
			try {
				// 判断记录是否存在
				if (cursor != null && cursor.getCount() != 0) {
					// 已经存在此条记录，更新记录
					LogUtils.logErrorWithTag(
							"DBManager",
							"数据库已存在");
					db.execSQL("update TB_FBFriend set friends_json=? where fbid=? and uid=?",
							new Object[] { friendsJson, fbid, uid });

				} else {
					// 数据库未存
					LogUtils.logErrorWithTag(
							"DBManager",
							"数据库不存在");
					final ContentValues values = new ContentValues();
					values.put("fbid",
							fbid);
					values.put("uid", uid);
					values.put(
							"friends_json",
							friendsJson);

					db.insert(

					"TB_FBFriend", StringTable.strings[101],

					values);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());
		}
	}

	/** 插入支付订单 */
	public synchronized void insertUserOrder(final UserOrder order) {
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			final ContentValues cv = new ContentValues();
			final String jsonSdk = new Gson().toJson(order);
			cv.put("payinfo_json", jsonSdk);
			cv.put("sdkid",
					order.getSdkId());
			// New orders start at upload_result "0" and markOrderUploaded later sets "1"; a second
			// order with the same sdkid violates the UNIQUE constraint, so insert leaves the first
			// row unchanged.
			cv.put("upload_result", "0");
			cv.put("pay_type",
					order.getPayType());

			db.insert("TB_PayState", StringTable.strings[101], cv);
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());

		}
	}

	/**
	 * 查询数据库
	 *
	 * @param table
	 *            抓取的表名
	 * @param total
	 *            选择使用的查询语句
	 */
	public synchronized Cursor queryTable(final String table,
			final boolean total) {
		final SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		// 查询拼接语句
		if (total) {
			// One of four templates is chosen by two tests, total and whether the table is
			// TB_GSDataFix or the table at StringTable index 113, and each is formatted with the
			// table name and KarmaSDK's first-login time.
			if (table.equals(StringTable.strings[113])
					|| table.equals(
							"TB_GSDataFix")) {
				sql = String.format(
						StringTable.strings[265], table,
						KarmaSDK.getInstance().getFirstLoginTime());
			} else {
				sql = String.format(
						StringTable.strings[209], table,
						KarmaSDK.getInstance().getFirstLoginTime());
			}
		} else {
			if (table.equals(StringTable.strings[113])
					|| table.equals(
							"TB_GSDataFix")) {
				// 条件
				sql = String.format(
						StringTable.strings[266],
						table,
						KarmaSDK.getInstance().getFirstLoginTime());
			} else {
				sql = String.format(
						StringTable.strings[239],
						table,
						KarmaSDK.getInstance().getFirstLoginTime());
			}

		}
		sql = ChannelUtil.transferNumber(sql);
		LogUtils.logErrorWithTag(
				"DBManager",
				"查询语句：" + sql);
		// 游标查询
		return db.rawQuery(sql, null);
	}

	/** 批量更新数据库,发生错误字符串 */
	public synchronized void updateBatch(final String table,
			final List<String> hashs, final String failReason) {
		// 开启事务
		final SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			db.beginTransaction();

			try {
				// 转义单引号，避免错误信息破坏SQL语句
				final String escapedReason = failReason == null ? null
						: failReason.replace("'", "''");
				for (final String hash : hashs) {
					String updateSql = "";
					// 根据hash更新数据库数据
					if (table.equals(StringTable.strings[113])
							|| table.equals("TB_GSDataFix")) {
						// For example, the reason it's down is written as it''s down, which SQLite
						// stores as it's down.
						updateSql = String.format(
								updateFailReasonSql, table, escapedReason, hash);
					} else {
						updateSql = String.format(StringTable.strings[262],
								table, hash);
					}
					db.execSQL(updateSql);
				}
				// The batch commits only if every update ran, so one failing hash rolls back the
				// whole batch.
				db.setTransactionSuccessful();
			} catch (final Exception ex) {
				LogUtils.logError(ex.toString());
			} finally {
				db.endTransaction();
				LogUtils.logErrorWithTag(
						"DBManager ",
						"结束批量更新事务");
			}
		}
	}

	/** 传入尝试上传的表，修改上传结果,发生错误字符串 */
	public synchronized void updateTable(final String table, final String hash,
			final String failReason) {
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			String updateSql = "";
			// 根据hash更新数据库数据
			if (table.equals(StringTable.strings[113])
					|| table.equals("TB_GSDataFix")) {
				// 转义单引号，避免错误信息破坏SQL语句
				final String escapedReason = failReason == null ? null
						: failReason.replace("'", "''");
				updateSql = String.format(updateFailReasonSql,
						table, escapedReason, hash);
			} else {
				updateSql = String.format(StringTable.strings[262],
						table, hash);
			}
			LogUtils.logErrorWithTag(
					"DBManager ",
					"-updateTable事件:" + updateSql);
			// Unlike updateBatch, each call runs one statement outside any transaction.
			if (db != null) {
				db.execSQL(updateSql);
			}
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());
		}
	}

	/**
	 * 支付已经上传
	 */
	public synchronized void markOrderUploaded(final String sdkId) {
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			// 根据sdkid更新上传状态

			final String updateSql = "update TB_PayState set upload_result='1' where sdkid=?";
			LogUtils.logErrorWithTag(
					"DBManager ",
					"-updateTable事件:" + updateSql);
			if (db != null) {
				// An sdkid with no row updates nothing and raises no error.
				db.execSQL(updateSql, new Object[] { sdkId });
			}
		} catch (final Exception ex) {
			LogUtils.logError(ex.toString());
		}
	}
}
