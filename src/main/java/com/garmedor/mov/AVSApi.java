/*
 * Requests the voice list once for each entry in types, building a GetVoiceList query from
 * product, version and the URL-encoded user credentials, and sends each query through RestAPI.get.
 * Every response is handed unchanged to the caller's MOVApi.ApiCallback, so the callback runs once
 * per type (twice with the shown array), in whatever order RestAPI delivers the responses.
 * Exceptions during setup are caught and dropped.
 */
package com.garmedor.mov;

import com.garmedor.config.Config;

import java.net.URLEncoder;

import org.json.JSONArray;

public class AVSApi {

    private String baseURL = Config.server("https://api.example");
    private String apikey = "YOUR_API_KEY";
    private String getVoiceListKeyWord = "GetVoiceList";
    private String downloadKeyWord = "download";
    private String[] types = {"type=MOV2","type=MOVEVAL"};
    private String product = "product=android";
    private String productVersion = "Version=10.0.3";
    private String voiceFileName = "voices.zip";
    private String voiceFolderPath ;
    private int downloadCount = 0;
    private int downloadTotal = 0;

    JSONArray  jsonMovVoiceArray;


    public interface ApiCallback {
        void onResponse(String response);

    }



    public void mov_recorded( String email, String password ,  MOVApi.ApiCallback callback) {

        try{

            // Encoding keeps characters such as & or = in the credentials from breaking the query
            // string.
            email = URLEncoder.encode(email, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");

            RestAPI request = new RestAPI();

            for(int i=0;i<types.length;i++){
                String urlgetlist = baseURL+"/"+apikey+"/"+getVoiceListKeyWord+"?"+types[i]+"&"+product+"&"+productVersion+"&User="+email+"&Password="+password;
                request.get(urlgetlist, new RestAPI.ApiCallback() {
                    @Override
                    public void onResponse(String response) {

                        callback.onResponse(response);

                    }
                });
            }

        } catch ( Exception e ) {

        }
    }


}
