/*
 * Uploads analytics events to a remote endpoint and keeps a local database table in step with each
 * result. Each row is keyed by a hash of an event's ID and time, so the upload code and the
 * failure code can rebuild the same keys from a JSON payload alone. A successful upload deletes
 * the matching rows, and a failed one writes an encoded reason into them. reportHistoryInfo reads
 * up to 50 history rows and up to 50 current rows, writes any stored reason into each payload,
 * signs the batch and sends it to whichever endpoint isNewGS selects. uploadSingleEvent sends one
 * event on a pool thread.
 */
package distribute;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.Hasher;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.DigestUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.ThreadPoolManagerAlt;
import com.jaltevia.gs.bean.GSBean;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 用于采集上报运营数据
 */
public class ReportData {
    /**
     * Prefix passed to every tagged log call in this class, so all of its log lines can be
     * filtered together.
     */
    private static String logTag = "GSReportData ";
    /**
     * Process-wide flag shared by all calls; once a history query returns no rows it becomes false
     * and later history queries are skipped until the process restarts.
     */
    private static boolean historyPending = true;


    /**
     * 老版本的GS数据批量上报
     */
    public static int uploadGSBatch(String timestamp, String jsonArray, String sign, Context context) {
        try {
            HashMap<String, String> paramsMap = new HashMap<>();
            // The form field values are the raw JSON array text, the timestamp and the signature;
            // the fourth key is stored with a null value.
            paramsMap.put(StringTable.strings[149], jsonArray);
            paramsMap.put(StringTable.strings[109], timestamp);
            paramsMap.put(StringTable.strings[150], sign);
            paramsMap.put(StringTable.strings[151], null);
            // The response wraps the HTTP status in one field and the body text in another, and
            // the body is itself parsed as JSON below.
            JSONObject jsonObject = ConnectionNet.postForm(ChannelUtil.getGsUrl(KarmaSDK.getInstance().getContext())
                    + StringTable.interfaces[1], paramsMap, context);
            if (jsonObject != null) {
                // A missing status field reads as 0, which is not 200, so it is recorded as a
                // failure with that code.
                int code = jsonObject.optInt(StringTable.strings[26], 0);
                String rawContent1 = jsonObject.optString(StringTable.strings[27], "");
                if (code == HttpURLConnection.HTTP_OK) {
                    // If the body is not valid JSON this throws, and the outer catch records the
                    // batch as failed with code 400 and the exception text.
                    JSONObject IContent = new JSONObject(rawContent1);
                    String rawContent2 = IContent.optString(StringTable.strings[152], "");
                    String rawContent3 = IContent.optString(StringTable.strings[247], "");
                    // Success depends on a field inside the body, not on the HTTP status alone;
                    // any other value records the body's two fields as the failure reason.
                    if (rawContent2.equals(StringTable.strings[153])) {
                        Gson gson = new Gson();
                        // The sent payload is parsed again so that each row key can be rebuilt
                        // from the same event ID and time that were used when the row was stored.
                        List<GSBean> list = gson.fromJson(jsonArray, new TypeToken<List<GSBean>>() {
                        }.getType());
                        ArrayList<String> plainIds = new ArrayList<>();
                        for (GSBean bean : list) {
                            // The row key is the hash of event ID, separator and time;
                            // markReportFailed must build it the same way or updates would miss
                            // the rows.
                            String plainId = DigestUtils.hashHex(bean.getEventId() + StringTable.strings[232] + bean.getThirteenTime());
                            plainIds.add(plainId);
                        }
                        // 上报成功则清除数据库中已上报的数据
                        if (list.size() != 1) {
                            // A size other than one, including an empty list, goes through the
                            // batch delete; exactly one row uses the single-key delete.
                            KarmaSDK.getInstance().getDatabase(context).deleteBatch("TB_GSDataFix", plainIds);
                        } else if (list.size() == 1) {
                            LogUtils.logErrorWithTag(logTag, "GS单条数据上报成功准备删除start");
                            KarmaSDK.getInstance().getDatabase(context).deleteByHash("TB_GSDataFix", plainIds.get(0));
                            LogUtils.logErrorWithTag(logTag, "GS单条上报成功删除完毕finish");
                        }
                        return HttpURLConnection.HTTP_OK;
                    } else {
                        markReportFailed(jsonArray, rawContent2, rawContent3, false);
                    }
                } else {
                    markReportFailed(jsonArray, String.valueOf(code), rawContent1, false);
                }
            }
        } catch (Exception e) {
            markReportFailed(jsonArray, String.valueOf(HttpURLConnection.HTTP_BAD_REQUEST), e.toString(), false);
        }
        // Returns 0 for every failure, and also when postForm gives back null; in that case
        // nothing is written to the table.
        return 0;
    }

    /**
     * 新版本的GS数据上报
     */
    public static int uploadNewGSBatch(String timestamp, String jsonArray, String sign, Context context) {
        try {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("jsonArray", jsonArray);
            paramsMap.put("timestamp", timestamp);
            paramsMap.put(StringTable.strings[150], sign);
            // Same flow as uploadGSBatch, but the URL is built without a context and the form uses
            // literal field names with no fourth field.
            JSONObject jsonObject = ConnectionNet.postForm(ChannelUtil.getGsUrl(null)
                    + "data/reports/app.json", paramsMap, context);
            if (jsonObject != null) {
                int code = jsonObject.optInt(StringTable.strings[26], 0);
                String rawContent1 = jsonObject.optString(StringTable.strings[27], "");
                LogUtils.logErrorWithTag(logTag, "NewGS什么结果：" + rawContent1);
                if (code == HttpURLConnection.HTTP_OK) {
                    JSONObject IContent = new JSONObject(rawContent1);
                    // Success needs both the HTTP status and the body's own result code to be 200;
                    // a 200 status whose body carries another code is recorded as a failure with
                    // that code and message.
                    int resultCode = IContent.optInt(StringTable.strings[74], 0);
                    String result = IContent.optString(StringTable.strings[214], "");
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        LogUtils.logErrorWithTag(logTag, "GSNew单条数据上报成功");
                        Gson gson = new Gson();
                        List<UploadDataBean> list = gson.fromJson(jsonArray, new TypeToken<List<UploadDataBean>>() {
                        }.getType());
                        ArrayList<String> plainIds = new ArrayList<>();
                        for (UploadDataBean bean : list) {
                            String plainId = DigestUtils.hashHex(bean.getEventId() + StringTable.strings[232] + bean.getEventTime());
                            plainIds.add(plainId);
                        }
                        // 上报成功则清除数据库中已上报的数据
                        if (list.size() != 1) {
                            KarmaSDK.getInstance().getDatabase(context).deleteBatch(StringTable.strings[113], plainIds);
                        } else if (list.size() == 1) {
                            LogUtils.logErrorWithTag(logTag, "GSNew单条数据上报成功准备删除start");
                            KarmaSDK.getInstance().getDatabase(context).deleteByHash(StringTable.strings[113], plainIds.get(0));
                            LogUtils.logErrorWithTag(logTag, "GSNew单条上报成功删除完毕finish");
                        }
                        return HttpURLConnection.HTTP_OK;
                    } else {
                        // 有错误,更新对应数据的失败原因
                        markReportFailed(jsonArray, String.valueOf(resultCode), result, true);
                    }
                } else {
                    // 有错误,更新对应数据的失败原因
                    markReportFailed(jsonArray, String.valueOf(code), rawContent1, true);
                }
            }
        } catch (Exception e) {
            // 有错误,更新对应数据的失败原因
            markReportFailed(jsonArray, String.valueOf(HttpURLConnection.HTTP_BAD_REQUEST), e.toString(), true);
        }
        // As in the old version, a null response returns 0 without marking the rows.
        return 0;
    }


    /**
     * 收集数据库里未上报的数据(上报历史数据或者本次数据)
     *
     * @param list       用于传入组好的上报数据
     * @param history    true：获取历史数据  false: 获取当前需要上报的数据
     * @param isNewGS    true：读取新版本GS表
     */
    private static void collectFailedReports(List<String> list, boolean history, boolean isNewGS, Context context) {

        // History queries stop once an earlier history query in this process found no rows; the
        // current-data query is never skipped.
        if (history && !historyPending) {
            //历史表上报的已经完成
            LogUtils.logErrorWithTag(logTag, "已经没有历史失败数据了，跳过查询");
            return;
        }

        // The flag picks the table, so payloads are read from the same table that the matching
        // upload method later deletes from or updates.
        Cursor cursor = null;
        if (isNewGS) {
            cursor = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).queryTable(StringTable.strings[113], history);
        } else {
            cursor = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).queryTable("TB_GSDataFix", history);
        }

        long count = 0;
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ++count;
                    // count is incremented before the check, so with 60 rows the loop adds 50
                    // entries and stops when count reaches 51; the log below then reports 51.
                    if (count > 50) {
                        //多了的返回下次再说吧
                        break;
                    }
                    // The column holds one event's JSON text, which is later placed unchanged into
                    // the array sent to the server.
                    String content = cursor.getString(cursor.getColumnIndex(StringTable.strings[157]));
                    String resultExplain = cursor.getString(cursor.getColumnIndex(StringTable.strings[238]));
                    // Only rows carrying a stored reason are rewritten; a row with a null or empty
                    // reason is added as read.
                    if (resultExplain != null && !TextUtils.isEmpty(resultExplain)) {
                        LogUtils.logErrorWithTag(logTag, "上次上报错误原因:" + resultExplain);
                        //不为空的情况下，需要把原因插入数据里面,然后再次上报给服务器
                        //防止数据格式出错，添加try catch
                        try {
                            if (isNewGS) {
                                Gson gson = new Gson();
                                UploadDataBean dataBean = gson.fromJson(content, UploadDataBean.class);
                                // Gson keeps sdkParam as a JsonObject, so the reason is added as a
                                // failReason property beside any keys already there.
                                JsonObject sdkParamObject = dataBean.getSdkParam();
                                if (sdkParamObject == null) {
                                    sdkParamObject = new JsonObject();
                                }
                                sdkParamObject.addProperty("failReason", resultExplain);
                                dataBean.setSdkParam(sdkParamObject);
                                // 收集到数据之后填充默认值
                                fillDefaultFields(dataBean);
                                content = gson.toJson(dataBean);
                            } else {
                                Gson gson = new Gson();
                                // If the stored JSON has no source object, the next line throws,
                                // the catch below logs it, and the row is sent without the reason.
                                GSBean bean = gson.fromJson(content, GSBean.class);
                                JsonObject object = bean.getSource();
                                JsonObject baseAttrJsonObject = object.getAsJsonObject(StringTable.strings[216]);
                                if (baseAttrJsonObject == null) {
                                    LogUtils.logErrorWithTag(logTag, "把历史失败原因插入baseAttr为空");
                                } else {
                                    LogUtils.logErrorWithTag(logTag, "把历史失败原因插入baseAttr不为空");
                                    JsonElement jsonElement = baseAttrJsonObject.get(StringTable.strings[241]);
                                    if (jsonElement == null) {

                                        // 之前不存在添加新的
                                        baseAttrJsonObject.addProperty(StringTable.strings[241], resultExplain);
                                        object.add(StringTable.strings[216], baseAttrJsonObject);
                                    } else {
                                        // 之前已经存在那么尝试添加，之前没有的
                                        String jsonContent = jsonElement.getAsString();
                                        // The reason is appended only if it is not already part of
                                        // the stored text; for example, existing "X" and reason
                                        // "Y" become "XY", while a second failure with "Y" leaves
                                        // "XY" unchanged.
                                        if (!jsonContent.contains(resultExplain)) {
                                            jsonContent = jsonContent + resultExplain;
                                            baseAttrJsonObject.addProperty(StringTable.strings[241], jsonContent);
                                            object.add(StringTable.strings[216], baseAttrJsonObject);
                                        }
                                    }
                                }
                                bean.setSource(object);
                                content = gson.toJson(bean);
                            }
                        } catch (Exception ex) {
                            // On any parse error, content still holds the original row text, so
                            // the row is still collected, just without the added reason.
                            LogUtils.logError("ReportData-getUploadDataFromDataBase-gson exception");
                        }
                    } else {
                        LogUtils.logErrorWithTag(logTag, "没有失败原因？？？");
                    }
                    // Every row read within the 50-row limit is added, whether or not it was
                    // rewritten.
                    list.add(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        LogUtils.logErrorWithTag(logTag, (history ? "历史失败共有" : "本次失败共有") + count + "条");
        // Only an empty history result clears the flag; a query that throws before reading any row
        // also leaves count at 0 and clears it.
        if (history && count == 0) {
            historyPending = false;
        }
    }

    /**
     * 上报失败原因标记到 plainId 对应数据库里面
     */
    public static void markReportFailed(String jsonArray, String errorCode, String errorMessage, boolean isNewGS) {
        if (isNewGS) {
            // Both branches store the same encoded "code-<code>-<message>;" string, and
            // collectFailedReports later reads it back as the reason.
            String result = Hasher.encode("code-" + errorCode + "-" + errorMessage + ";");
            Gson gson = new Gson();
            // The keys are rebuilt from the payload exactly as the upload methods build them, so
            // the update targets the same rows a delete would.
            List<UploadDataBean> list = gson.fromJson(jsonArray, new TypeToken<List<UploadDataBean>>() {
            }.getType());
            ArrayList<String> plainIds = new ArrayList<>();
            for (UploadDataBean bean : list) {
                String plainId = DigestUtils.hashHex(bean.getEventId() + StringTable.strings[232] + bean.getEventTime());
                plainIds.add(plainId);
            }
            // Empty or multi-row lists use the batch update; exactly one row uses the single-row
            // update.
            if (list.size() != 1) {
                LogUtils.logErrorWithTag(logTag, "GSNew多条上报失败数据准备update失败原因start");
                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateBatch(StringTable.strings[113], plainIds, result);
            } else if (list.size() == 1) {
                LogUtils.logErrorWithTag(logTag, "GSNew单条上报失败数据准备update失败原因start");
                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable(StringTable.strings[113], plainIds.get(0), result);
                LogUtils.logErrorWithTag(logTag, "GSNew单条上报失败数据准备update失败原因finish");
            }
        } else {
            String result = Hasher.encode("code-" + errorCode + "-" + errorMessage + ";");
            Gson gson = new Gson();
            List<GSBean> list = gson.fromJson(jsonArray, new TypeToken<List<GSBean>>() {
            }.getType());
            ArrayList<String> plainIds = new ArrayList<>();
            for (GSBean bean : list) {
                String plainId = DigestUtils.hashHex(bean.getEventId() + StringTable.strings[232] + bean.getThirteenTime());
                plainIds.add(plainId);
            }
            LogUtils.logErrorWithTag(logTag, "GS单条上报失败数据准备update失败原因start：reason:" + result);
            if (list.size() != 1) {
                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateBatch("TB_GSDataFix", plainIds, result);
            } else if (list.size() == 1) {
                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable("TB_GSDataFix", plainIds.get(0), result);
            }
            LogUtils.logErrorWithTag(logTag, "GS单条上报失败数据准备update失败原因finish");
        }
    }


    /**
     * 为空的字段填充默认值
     */
    private static void fillDefaultFields(UploadDataBean bean) {
        // Turns null strings into empty strings and null JSON fields into empty objects, and also
        // treats the ID value "0" as empty for account, human and game account IDs; for example,
        // accountId "0" becomes "".
        if (bean.getSessionId() == null) {
            bean.setSessionId("");
        }
        if (bean.getAdid() == null) {
            bean.setAdid("");
        }
        String accountId = bean.getAccountId();
        if (accountId == null || "0".equals(accountId)) {
            bean.setAccountId("");
        }
        String humanId = bean.getHumanId();
        if (humanId == null || "0".equals(humanId)) {
            bean.setHumanId("");
        }
        if (bean.getAllianceId() == null) {
            bean.setAllianceId("");
        }
        if (bean.getParam() == null) {
            bean.setParam(new JsonObject());
        }
        String gameAccountId = bean.getGameAccountId();
        if (gameAccountId == null || "0".equals(gameAccountId)) {
            bean.setGameAccountId("");
        }
        if (bean.getLogType() == null) {
            bean.setLogType("");
        }
        if (bean.getSdkParam() == null) {
            bean.setSdkParam(new JsonObject());
        }
        if (bean.getShortId() == null) {
            bean.setShortId("");
        }
    }


    /**
     * 上报历史数据
     */
    public static void reportHistoryInfo() {
        // Builds one combined list, history rows first and current rows after, then signs and
        // sends it in chunks of up to 1000.
        Context context = KarmaSDK.getInstance().getContext();
        LogUtils.logErrorWithTag(logTag, "上报数据开始--" + KarmaSDK.getInstance().getFirstLoginTime() + "," + KarmaSDK.getInstance().isNewGS());
        List<String> list = new ArrayList<>();

        // 将历史的数据添加入需要的数据列表中
        collectFailedReports(list, true, KarmaSDK.getInstance().isNewGS(), context);
        // 将本次数据添加入需要的数据列表中
        collectFailedReports(list, false, KarmaSDK.getInstance().isNewGS(), context);
        // 遍历上报
        int lenth = list.size();


        // Ceiling division done by hand: 2500 items give step 2 and m 500, and step is raised to 3
        // below; 2000 items give step 2 and m 0.
        int step = lenth / 1000;
        int m = lenth % 1000;

        if (lenth != 0) {
            LogUtils.logErrorWithTag(logTag, "数据共有" + lenth + "条");
            if (m != 0) {
                step += 1;
            }
            for (int jj = 0; jj < step; jj++) {
                List<String> jsonList = new ArrayList<>();
                for (int i = 0; i < 1000; i++) {
                    int index = jj * 1000 + i;
                    // Only the last chunk can be partial, so its indices from m onward are
                    // skipped; with 2500 items the third chunk takes indices 2000 to 2499.
                    if (jj == step - 1 && m != 0) {
                        if (i > m - 1) {
                            continue;
                        }
                    }
                    LogUtils.logErrorWithTag(logTag, "数据当前索引" + index);
                    jsonList.add(list.get(index));
                }
                try {
                    // 把需要发送的数据转成JSONString
                    String jsonArray = jsonList.toString();
                    String timestamp = ChannelUtil.getCurrentTimeMillisString();
                    if (KarmaSDK.getInstance().isNewGS()) {
                        String params = ChannelUtil.getGsKey();
                        // The new endpoint's signature hashes key, timestamp and payload joined by
                        // hyphens; the timestamp sent must be the same one that was signed.
                        String sign = DigestUtils.hashHex(String.format("%s-%s-%s", params, timestamp, jsonArray));
                        uploadNewGSBatch(timestamp, jsonArray, sign, context);
                    } else {
                        String params = ChannelUtil.getGameParams();
                        // The old endpoint uses a format string from the string table, filled in
                        // the order payload, timestamp, game params.
                        String sign = DigestUtils.hashHex(String.format(StringTable.strings[148], jsonArray, timestamp, params));
                        uploadGSBatch(timestamp, jsonArray, sign, context);
                    }
                } catch (Exception e) {
                    // Only exceptions raised here before an upload call are caught; the return
                    // codes of the upload calls are ignored, since both methods record their own
                    // failures in the table.
                    LogUtils.logError("ImplementClass-reportHistoryInfo:" + e.toString());
                }
            }
        } else {
            LogUtils.logErrorWithTag(logTag, "数据共有0条");
        }
        LogUtils.logErrorWithTag(logTag, "上报数据结束");
    }

    /**
     * 上报数据
     */
    public static void uploadSingleEvent(final Handler handler, final Context context, final GSBean bean) {
        LogUtils.logErrorWithTag(logTag, "fuck start uploadData");
        Gson gson = new Gson();
        List<GSBean> gsBeans = new ArrayList<>();
        gsBeans.add(bean);
        // The single event is wrapped in a one-element list so the payload has the same array
        // shape as the batches that uploadGSBatch re-parses.
        final String jsonData = gson.toJson(gsBeans);
        final String timestamp = ChannelUtil.getCurrentTimeMillisString();
        final String signParams = ChannelUtil.getGameParams();
        // The timestamp, params and signature are fixed on the calling thread before the upload
        // runs.
        final String sign = DigestUtils.hashHex(String.format(StringTable.strings[148], jsonData, timestamp, signParams));
        // The network call runs on the thread pool, so this method returns at once and the caller
        // gets no result.
        ThreadPoolManagerAlt.execute(new Runnable() {

            @Override
            public void run() {
                if (ReportData.uploadGSBatch(timestamp, jsonData, sign, context) == HttpURLConnection.HTTP_OK) {
                    // Only after a successful upload of the event whose ID matches that
                    // string-table entry is the shared bean's account ID cleared.
                    if (StringTable.strings[82].equals(bean.getEventId())) {
                        GSSDK.gsBean.setAccountId("");
                    }
                }
            }
        });

    }
}
