/*
 * Resolves and caches, per host name, the GUID of the first active school year returned by a
 * remote years endpoint. getSchoolYearGuid checks a static process-wide map first. Only on a miss
 * does it call fetchSchoolYearGuid, which posts a Moshi-serialized YearReqDTO with two header sets
 * and reads the nested reply DTOs. clearCache empties the map so the next lookup goes back to the
 * network.
 */
package com.elvitra.skolschema;

import android.content.Context;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class SchoolYearCache {
    /**
     * Keyed by host name alone, so the fns flag does not split entries: whichever endpoint fills
     * the slot for a host serves both kinds of later lookup.
     */
    private static final HashMap cache = new HashMap();

    public static void clearCache(){
        cache.clear();
    }

    public static String getSchoolYearGuid(Context context, String hostName, boolean fns) {
        //Fetch and set cache if missing
        String guid = (String)cache.get(hostName);
        // A miss runs fetchSchoolYearGuid on the calling thread before anything is returned.
        if (guid == null){
            guid = fetchSchoolYearGuid(context, hostName, fns);
            // Failures come back as the empty string and are not stored, so a later call retries
            // the fetch; this caller still receives the empty string.
            if (guid != null && guid.length() > 0) {
                cache.put(hostName, guid);
            }
        }
        return guid;
    }

    private static String fetchSchoolYearGuid(Context context, String hostName, boolean fns) {
        try {
            //Build DTO
            YearReqDTO yearReq = new YearReqDTO();
            yearReq.hostName = hostName;
            yearReq.checkSchoolYearsFeatures = false;

            //Create request
            Request.Builder requestBuilder = new Request.Builder()
                    .url(fns ? SchoolManager.getFnsYearsUrl() : SchoolManager.getYearsUrl());
            //Get base headers
            Map<String,String> baseHeaders = SchoolManager.getHeaders(context, fns, SHeaderType.DEF);
            // Default headers go on first; OkHttp's header() replaces an earlier value with the
            // same name, so the YEA set below wins on a clash.
            for(Map.Entry<String,String> mapItem : baseHeaders.entrySet()){
                String headerKey = mapItem.getKey();
                String headerValue = mapItem.getValue();

                requestBuilder.header(headerKey, headerValue);
            }
            //Append special headers
            Map<String,String> extraHeaders = SchoolManager.getHeaders(context, fns, SHeaderType.YEA);
            for(Map.Entry<String,String> mapItem : extraHeaders.entrySet()){
                String headerKey = mapItem.getKey();
                String headerValue = mapItem.getValue();

                requestBuilder.header(headerKey, headerValue);
            }
            //Build request body
            Moshi yearReqMoshi = new Moshi.Builder().build();
            JsonAdapter<YearReqDTO> yearReqJSONAdapter = yearReqMoshi.adapter(YearReqDTO.class);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), yearReqJSONAdapter.toJson(yearReq));
            Request request = requestBuilder.post(requestBody).build();
            //Execute
            Response response = DataFetcher.executeRequest(context, DataFetcher.getDefaultClient(), request);

            //Parse
            Moshi yearResMoshi = new Moshi.Builder().build();
            JsonAdapter<YearResDTO> yearResJSONAdapter = yearResMoshi.adapter(YearResDTO.class);
            YearResDTO yearRes = yearResJSONAdapter.fromJson(response.body().string());

            // Only the first active year is used. A null field, a missing array or an empty array
            // throws here, which is caught below and yields the empty string.
            return yearRes.data.activeSchoolYears[0].guid;
        } catch (Exception e) {
            Common.logException(e);
        }

        return "";
    }

    /**
     * Serialized by Moshi's reflection adapter into the POST body, with the field names as JSON
     * keys.
     */
    static class YearReqDTO {
        public String hostName;
        public boolean checkSchoolYearsFeatures;
    }

    /**
     * Mirrors the reply path data.activeSchoolYears[].guid; Moshi skips any other JSON fields when
     * parsing.
     */
    static class YearResDTO {
        public YearResDataDTO data;
    }

    static class YearResDataDTO {
        public YearResActiveSchoolYearDTO[] activeSchoolYears;
    }

    static class YearResActiveSchoolYearDTO {
        public String guid;
    }
}
