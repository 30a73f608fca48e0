/*
 * Turns server JSON text into BaseResource objects. Three private handlers are stored in a static
 * map keyed by DataType, and each reads one JSON object into a CheckUpdateRes, GameDetailRes or
 * RecommendGameRes. The public methods parse the outer text, which is a bare array, an object
 * carrying "totalcount" and "templateList", or a single object. They pick the handler for the
 * given DataType and, for lists, stamp each result with its 1-based position. Handlers catch their
 * own parse failures and return a partly filled object, while the public methods turn outer JSON
 * errors into an empty list or null.
 */
package com.privarex.xiaoy.json;

import android.text.TextUtils;

import com.privarex.xiaoy.data.model.ResourcePaginatedList;
import com.privarex.xiaoy.res.BaseResource;
import com.privarex.xiaoy.res.CheckUpdateRes;
import com.privarex.xiaoy.res.GameDetailRes;
import com.privarex.xiaoy.res.RecommendGameRes;
import com.privarex.xiaoy.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {
    
    /**
     * Contract shared by the three handlers. Callers pass isAll through, but none of the shown
     * handlers reads it.
     */
    private interface JsonHandler {
        public BaseResource parse(JSONObject jsonObject, boolean isAll);
    }

    /**
     * Reads an update check. isUpdate, note, releaseTime and updateUrl use optString, so a missing
     * key gives an empty string, while size and version use throwing getters.
     */
    private static JsonHandler appUpdateJsonHandler = new JsonHandler() {

        public BaseResource parse(JSONObject jsonObject, boolean isAll) {
            CheckUpdateRes result = new CheckUpdateRes();
            try {
                result.dataType = DataType.AppUpdate;
                result.isUpdate = jsonObject.optString("isUpdate");
                result.note = jsonObject.optString("note");
                // A throw here skips every later assignment, so a missing "size" also leaves
                // version, releaseTime and updateUrl unset, yet the object is still returned.
                result.size = jsonObject.getInt("size");
                result.version = jsonObject.getString("version");
                result.releaseTime = jsonObject.optString("releaseTime");
                result.updateUrl = jsonObject.optString("updateUrl");

            } catch (Exception e) {
                e.printStackTrace();
                LOG.w("JsonParser appUpdateJsonHandler " + "Exception = " + e.toString());
            }
            return result;
        }
    };
    
    /**
     * Reads a game detail. Every field outside the image entries uses a throwing getter, so the
     * first missing key stops the fill and the object is returned with dataType and only the
     * fields read before that key.
     */
    private static JsonHandler gameDetailJsonHandler = new JsonHandler() {
        
        @Override
        public BaseResource parse(JSONObject jsonObject, boolean isAll) {
            GameDetailRes result = new GameDetailRes();
            try {
                result.dataType = DataType.GameDetail;
                result.resId = jsonObject.getInt("gid");
                
                result.detail = jsonObject.getString("detail");
                result.memo = jsonObject.getString("memo");
                result.feature = jsonObject.getString("feature");
                result.caution = jsonObject.getString("caution");
                
                result.videoUrl = jsonObject.getString("videoUrl");
                result.serverUrl = jsonObject.getString("serverUrl");
                
                result.baidu = jsonObject.getString("baidu");
                result.huawei = jsonObject.getString("huawei");
                result.xunlei = jsonObject.getString("xunlei");
                result.jinshan = jsonObject.getString("jinshan");
                result.diskBackup = jsonObject.getString("diskBackup");
                
                
                //解析 ImageRes
                JSONArray imageJsonArray = jsonObject.getJSONArray("img");
                // getJSONArray throws JSONException when "img" is missing, which lands in the
                // catch below. A present array sizes imgs so that slot i holds the i-th JSON
                // entry.
                if (imageJsonArray != null) {
                    result.imgs = new GameDetailRes.ImageRes[imageJsonArray.length()];
                    for (int i = 0; i < imageJsonArray.length(); i++) {
                        // ImageRes is an inner class, so each instance is created through result
                        // and bound to that GameDetailRes.
                        GameDetailRes.ImageRes res = result.new ImageRes();
                        JSONObject jsonObject2 = imageJsonArray.getJSONObject(i);
                        // Image fields use optString, so an image entry lacking a key gets ""
                        // instead of aborting the loop.
                        res.path = jsonObject2.optString("path");
                        res.uptime = jsonObject2.optString("uptime");
                        res.displayOrder = jsonObject2.optString("displayOrder");
                        res.ifHide = jsonObject2.optString("ifHide");
                        result.imgs[i] = res;
                    }
                }
                
                
            } catch (JSONException e) {
                LOG.e("JsonParser.gameDetailJsonHandler JSONException="+e.toString());
                e.printStackTrace();
            }
            
            
            
            return result;
        }
        
    };
    
    
    
    /**
     * Reads one recommendation template, with templateId becoming groupType. "itemList" is fetched
     * as a string and parsed again as a JSONArray, so both a real array value and a string holding
     * array text are accepted.
     */
    private static JsonHandler recommendGameItemJsonHandler = new JsonHandler() {
        
        @Override
        public BaseResource parse(JSONObject jsonObject, boolean isAll) {
             
            RecommendGameRes result = new RecommendGameRes();
            
            try {
                result.dataType = DataType.GameRecommend ; 
                result.groupType = jsonObject.getInt("templateId");
                JSONArray itemList = new JSONArray(jsonObject.getString("itemList"));
                
                // An empty list leaves result.itemList unset. Because itemReses is only assigned
                // after the loop, a missing key in any item also leaves itemList unset rather than
                // partly filled.
                if (itemList != null && itemList.length()>0) {
                    RecommendGameRes.RecommendGameItemRes[] itemReses = new RecommendGameRes.RecommendGameItemRes[itemList.length()];
                    for (int i = 0; i < itemList.length(); i++) {
                        JSONObject item = itemList.getJSONObject(i);
                        
                        RecommendGameRes.RecommendGameItemRes itemRes = result.new RecommendGameItemRes();
                        
                        itemRes.resId = item.getInt("id");
                        itemRes.name = item.getString("name");
                        itemRes.operate = item.getString("operate");
                        itemRes.systemSupport = item.getString("systemSupport");
                        itemRes.hotLevel = item.getString("hotLevel");
                        itemRes.img = item.getString("img");
                        
                        itemReses[i] = itemRes;
                    }
                    result.itemList = itemReses;
                }
            } catch (JSONException e) {
                LOG.e("JsonParser.recommendGameItemJsonHandler JSONException="+e.toString());
                e.printStackTrace();
            }
            
             return result;
        }
    };
    
    
    /**
     * Lookup from DataType to handler. Only AppUpdate, GameDetail and GameRecommend are
     * registered, so the public methods need dataType to be one of these three.
     */
    private static Map<DataType, JsonHandler> handlerMap = new HashMap<DataType, JsonHandler>();

    static {
        handlerMap.put(DataType.AppUpdate, appUpdateJsonHandler);
        handlerMap.put(DataType.GameDetail, gameDetailJsonHandler);
        handlerMap.put(DataType.GameRecommend, recommendGameItemJsonHandler);
    }
    
    

    /**
     * Expects a top-level JSON array of objects. Each element goes through the handler for
     * dataType and gets sequence index+1, so the third element gets 3. Malformed text or a
     * non-object element throws JSONException, and the whole call then returns an empty list,
     * dropping items already parsed. A null dataType adds nothing and also yields an empty list.
     */
    public static List<BaseResource> parseDir(String jsonStr, boolean isAll, DataType dataType) {
        try {
            JSONArray arr = new JSONArray(jsonStr);
            int length = arr.length();
            if (length == 0) {
                return new ArrayList<BaseResource>();
            }

            List<BaseResource> list = new ArrayList<BaseResource>();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                if ( dataType != null )
                {
                    JsonHandler jsonHandler = handlerMap.get(dataType);
                    // The handler never returns null, so setting sequence here is always valid for
                    // a registered type.
                    BaseResource res = jsonHandler.parse(jsonObject, isAll);
                    res.sequence = i + 1;
                    list.add(res);
                }
                
            }
            
            return list;
        } catch (JSONException e) {
            LOG.dev("", "parseDir=", e);
        }
        
        return new ArrayList<BaseResource>();
    }
    
    
    /**
     * Expects {"totalcount": n, "templateList": [...]}. A totalcount of 0 returns an empty list
     * without reading templateList. A positive count reaches the callback before the items are
     * parsed, so the callback fires even if the list later fails. A missing totalcount is only
     * logged and parsing continues.
     */
    public static List<BaseResource> parseDirWitchTotalCount(String jsonStr, boolean isAll, DataType dataType, ResourcePaginatedList.TotalSizeCallback totalSizeCallback) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            
            if (jsonObj.has("totalcount")) {
                int totalCount = jsonObj.getInt("totalcount");
                LOG.i("JsonParser.parseDirWitchTotalCount totalCount="+totalCount);
                if ( totalCount == 0 ){
                    return new ArrayList<BaseResource>();
                }else if (totalSizeCallback != null) {
                    totalSizeCallback.callback(totalCount);
                }
            }else {
                LOG.e("JsonParser.parse " + dataType+ " no totalcount!");
            }
            
           // getString throws if "templateList" is absent, and a JSON null value comes back as the
           // text "null", hence the explicit comparison before parsing.
           String listJson = jsonObj.getString("templateList");
           if (TextUtils.isEmpty(listJson) || "null".equals(listJson)) {
            return new ArrayList<BaseResource>();
        }
           
           
            JSONArray arr = new JSONArray(listJson);
            int length = arr.length();
            if (length == 0) {
                return new ArrayList<BaseResource>();
            }

            List<BaseResource> list = new ArrayList<BaseResource>();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                if ( dataType != null )
                {
                    JsonHandler jsonHandler = handlerMap.get(dataType);
                    BaseResource res = jsonHandler.parse(jsonObject, isAll);
                    // Same numbering as parseDir: positions count from 1 within this page's
                    // templateList.
                    res.sequence = i + 1;
                    list.add(res);
                }else {
                    LOG.e("JsonParser.parseDirWitchTotalCount dataType is null");
                }
                
            }
            
            return list;
        } catch (JSONException e) {
            LOG.dev("", "parseDir=", e);
        }
        
        return new ArrayList<BaseResource>();
    }
    
    

    /**
     * Parses one object and passes isAll as true. It returns null for malformed JSON or a null
     * dataType; otherwise it returns whatever the handler produced, possibly partly filled.
     */
    public static BaseResource parseItem(String jsonStr, DataType dataType) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (dataType != null && dataType.name().length() > 0) {
                JsonHandler jsonHandler = handlerMap.get(dataType);
                return jsonHandler.parse(jsonObject, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
