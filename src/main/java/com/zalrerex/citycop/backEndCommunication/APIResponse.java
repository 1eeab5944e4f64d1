package com.zalrerex.citycop.backEndCommunication;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse {

    private JSONArray arrayData;
    private JSONArray arrayCustomData;
    private JSONObject data;
    private Boolean error=false;
    private String message="";
    private JSONObject result = null;

    public APIResponse(retrofit2.Response<JsonObject> response) {
        try {
            // Serializes the whole Retrofit response with Gson and keeps only its "body" field. If
            // any step throws, result stays null and the reply counts as an error.
            result= new JSONObject(new Gson().toJson(response)).getJSONObject("body");
            Log.e(" result => ", result.toString());
            // Any err-code other than the string "0" counts as an error. A missing err-code throws
            // here, so message is not read either, and the reply counts as an error.
            if (!result.getString("err-code").equals("0")){
                error=true;
            }

            if (result.has("message")){
                message= result.getString("message");
            }
        } catch (Exception e) {
            error=true;
            e.printStackTrace();
        }
    }

    public String getValue(String key) {
        // isNull is true both for an absent key and for a JSON null, so both return "".
        if (result.isNull(key)){
            return "";
        }else if (result.has(key)){
            try {
                return result.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }else {
            return "";
        }
    }
    public JSONArray getArrayData(){
        if (result.has("data")){
            try {
                arrayData = result.getJSONArray("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On a missing or non-array "data" this returns the array from an earlier successful call,
        // or null.
        return arrayData;
    }

    public JSONArray getCustomJsonArray(String key){
        // A missing or non-array key gives null, not the array of an earlier key.
        arrayCustomData = null;
        if (result.has(key)){
            try {
                arrayCustomData= result.getJSONArray(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayCustomData;
    }

    public JSONObject getData(){
        if (result.has("data")){
            try {
                data= result.getJSONObject("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public JSONObject getCustomJsonObject(String key){
        JSONObject customData = null;
        if (result.has(key)){
            try {
                // Kept apart from getData's data field, so a missing or non-object key gives null.
                customData= result.getJSONObject(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return customData;
    }

    public Boolean hasError(){
        return error;
    }

    public String getMessage() {
        return message;
    }
}
