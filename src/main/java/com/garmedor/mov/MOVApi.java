/*
 * Wraps each server endpoint in one method that builds a JSON body from its string arguments,
 * posts it with a fresh RestAPI instance to the base address from Config.server plus a fixed path,
 * and hands the raw reply text to the caller's ApiCallback. Every call except login sends the
 * userid and usertoken pair; login sends credentials instead. The operation is picked by the path
 * suffix (GET, POST, PUT, DELETE, DELETEALL) and not by the HTTP verb, since every call goes
 * through post. Any exception thrown inside a method's try block becomes the literal reply "error"
 * on the same callback, so callers must test for that string before parsing.
 */
package com.garmedor.mov;

import com.garmedor.config.Config;

import org.json.JSONObject;

public class MOVApi {

    /**
     * Receives the server's reply as raw text, or the string "error" when building or dispatching
     * the request threw; callers parse it themselves.
     */
    public interface ApiCallback {
        void onResponse(String response);
    }

    /**
     * Sends the login name and password under MOV_user_login and MOV_user_pass; unlike the other
     * methods it carries no userid or usertoken.
     */
    public void login(final String userLogin, final String userPass, final ApiCallback callback) {

        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();
            BodyParams.put("MOV_user_login" , userLogin);
            BodyParams.put("MOV_user_pass" , userPass);

            // The anonymous adapter only relays the text, keeping RestAPI's callback type separate
            // from this class's ApiCallback.
            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/login/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });

        }
        catch(Exception e) {
            // Failure is reported through the same onResponse, so success and failure reach the
            // caller by one path and only the "error" string tells them apart.
            callback.onResponse("error");
        }
    }

    /**
     * Posts just the userid and usertoken pair to the tos/GET path.
     */
    public void getTOS(final String userId, final String userToken, final ApiCallback callback) {
        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();
            BodyParams.put("userid" , userId);
            BodyParams.put("usertoken" , userToken);

            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/tos/GET/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });
        }
        catch(Exception e) {
            callback.onResponse("error");
        }
    }

    /**
     * Same body as getTOS plus userversion, sent to the POST path of the same tos resource.
     */
    public void validateTOS(final String userId, final String userToken, final String userVersion,final ApiCallback callback) {
        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();
            BodyParams.put("userid" , userId);
            BodyParams.put("usertoken" , userToken);
            BodyParams.put("userversion" , userVersion);

            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/tos/POST/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });
        }
        catch(Exception e) {
            callback.onResponse("error");
        }
    }

    /**
     * Adds lgid to the session pair and posts to the cst/GET path.
     */
    public void getCustomSentences(final String userId, final String userToken, final String lgid, final ApiCallback callback) {
        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();

            BodyParams.put("userid" , userId);
            BodyParams.put("usertoken" , userToken);
            BodyParams.put("lgid" , lgid);

            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/cst/GET/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });


        }
        catch(Exception e) {
            callback.onResponse("error");
        }
    }

    /**
     * Names the sentence to change by sentid and carries the replacement text in sentence.
     */
    public void updateCustomSentence(final String userId, final String userToken, final String lgid, final String sentId, final String sentence, final ApiCallback callback) {
        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();

            BodyParams.put("userid" , userId);
            BodyParams.put("usertoken" , userToken);
            BodyParams.put("lgid" , lgid);
            BodyParams.put("sentid" , sentId);
            BodyParams.put("sentence" , sentence);

            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/cst/PUT/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });
        }
        catch(Exception e) {
            callback.onResponse("error");
        }
    }

    /**
     * No sentid is sent here, only lgid and the new sentence text.
     */
    public void addCustomSentence(final String userId, final String userToken, final String lgid, final String sentence, final ApiCallback callback) {
        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();

            BodyParams.put("userid" , userId);
            BodyParams.put("usertoken" , userToken);
            BodyParams.put("lgid" , lgid);
            BodyParams.put("sentence" , sentence);

            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/cst/POST/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });

        }
        catch(Exception e) {
            callback.onResponse("error");
        }
    }

    /**
     * Sends the same five fields as updateCustomSentence, including the sentence text; only the
     * DELETE path suffix differs.
     */
    public void deleteCustomSentence(final String userId, final String userToken, final String lgid, final String sentId, final String sentence, final ApiCallback callback) {
        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();

            BodyParams.put("userid" , userId);
            BodyParams.put("usertoken" , userToken);
            BodyParams.put("lgid" , lgid);
            BodyParams.put("sentid" , sentId);
            BodyParams.put("sentence" , sentence);

            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/cst/DELETE/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });
        }
        catch(Exception e) {
            callback.onResponse("error");
        }
    }

    /**
     * Same body as getCustomSentences, but sent to the aac resource instead of cst.
     */
    public void checkAACSentences(final String userId, final String userToken, final String lgid, final ApiCallback callback) {
        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();

            BodyParams.put("userid" , userId);
            BodyParams.put("usertoken" , userToken);
            BodyParams.put("lgid" , lgid);

            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/aac/GET/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });
        }
        catch(Exception e) {
            callback.onResponse("error");
        }
    }

    /**
     * corpusType is forwarded unchanged under the key corpustype.
     */
    public void addAACSentences(final String userId, final String userToken, final String lgid, final String corpusType, final ApiCallback callback) {
        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();

            BodyParams.put("userid" , userId);
            BodyParams.put("usertoken" , userToken);
            BodyParams.put("lgid" , lgid);
            BodyParams.put("corpustype" , corpusType);

            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/aac/POST/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });
        }
        catch(Exception e) {
            callback.onResponse("error");
        }
    }

    /**
     * Takes no sentence or corpus argument; the whole request is scoped by the session pair, lgid
     * and a fixed cattype.
     */
    public void removeAACSentences(final String userId, final String userToken, final String lgid, final ApiCallback callback) {
        try {
            RestAPI _RestAPI = new RestAPI();
            JSONObject BodyParams = new JSONObject();

            BodyParams.put("userid" , userId);
            BodyParams.put("usertoken" , userToken);
            BodyParams.put("lgid" , lgid);
            // cattype is always "AAC" here, not taken from the caller.
            BodyParams.put("cattype" , "AAC");

            _RestAPI.post(Config.server("https://mov.vendor.example") + "/api/aac/DELETEALL/", BodyParams.toString(), new RestAPI.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    callback.onResponse(response);
                }
            });
        }
        catch(Exception e) {
            callback.onResponse("error");
        }
    }
}
