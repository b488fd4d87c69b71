/*
 * Issues the app's business requests, one static method per endpoint. Each builds a parameter map,
 * lets ParamSigner add shared parameters from the app's channel and package name, and hands the
 * map with an absolute URL to HttpHelper. The callback's type argument tells Gson what to parse,
 * and its handleData casts the RequestView to the screen class that asked, so each method must be
 * called from that screen. The view is needed before sending, because its host activity supplies
 * the channel and package name.
 */
package com.velberio.internetbar.http;

import okhttp3.MultipartBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velberio.internetbar.activity.BindPhoneActivity;
import com.velberio.internetbar.activity.CustomerActivity;
import com.velberio.internetbar.activity.FeedBackActivity;
import com.velberio.internetbar.activity.GameDetailActivity;
import com.velberio.internetbar.activity.HelpActivity;
import com.velberio.internetbar.activity.LoginActivity;
import com.velberio.internetbar.bean.GameDetail;
import com.velberio.internetbar.bean.GameList;
import com.velberio.internetbar.bean.Home;
import com.velberio.internetbar.bean.Question;
import com.velberio.internetbar.bean.QuestionDetail;
import com.velberio.internetbar.bean.User;
import com.velberio.internetbar.constant.ResponseItem;
import com.velberio.internetbar.fragment.GameFragment;
import com.velberio.internetbar.fragment.HomeFragment;
import com.velberio.internetbar.util.ApkChannel;
import com.velberio.internetbar.util.Md5;
import com.velberio.internetbar.util.ParamSigner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明： 调用业务api
 */
public class InternetBarApi {

    /**
     * Prefixes the fixed server address to a path, so "/home" becomes the server address followed
     * by /home. Because the path is inserted as an argument, any % in it is kept as literal text.
     */
    public static String buildUrl(String originUrl) {
        return String.format("%s%s", "https://server.example", originUrl);
    }

    public static void getHome(RequestView view) {
        Map<String, String> params = new HashMap<>();

        // The map returned by addCommonParams, not the one built here, is what gets sent, so the
        // assignment must stay.
        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());

        // If the view is not a HomeFragment, the cast in handleData throws inside
        // JsonResponseCallback.onSuccess, and the error is reported through onError instead.
        HttpHelper.get(buildUrl("/home"), params, new JsonResponseCallback<ResponseItem<Home>>(view) {
            @Override
            protected void handleData(ResponseItem<Home> data, RequestView view) {
                ((HomeFragment) view).onHomeLoaded(data);
            }
        });
    }

    public static void getGames(RequestView view, int limit, int offset) {
        Map<String, String> params = new HashMap<>();

        // Paging values go as decimal strings: limit 20 and offset 40 send "20" and "40".
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));

        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());

        // Gson parses each element as GameList because getGenericType passes the full
        // parameterized type, including the list's element type.
        HttpHelper.get(buildUrl("/games"), params, new JsonResponseCallback<ResponseItem<List<GameList>>>(view) {
            @Override
            protected void handleData(ResponseItem<List<GameList>> data, RequestView view) {
                ((GameFragment) view).onGameListLoaded(data);
            }
        });
    }

    public static void getGameDetail(RequestView view, String gameId) {
        Map<String, String> params = new HashMap<>();


        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());
        // The %s survives buildUrl as literal text and is filled here, so gameId "42" gives the
        // server address followed by /games/42. The id is inserted without URL encoding.
        String url = buildUrl("/games/%s");
        HttpHelper.get(String.format(url, gameId), params, new JsonResponseCallback<ResponseItem<GameDetail>>(view) {
            @Override
            protected void handleData(ResponseItem<GameDetail> data, RequestView view) {
                ((GameDetailActivity) view).showGameDetail(data);
            }
        });
    }

    public static void sendPhoneCode(RequestView view, String phone, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", String.valueOf(type));

        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());
        HttpHelper.post(buildUrl("/phone/code/send"), params, new JsonResponseCallback<ResponseItem<JsonObject>>(view) {
            @Override
            protected void handleData(ResponseItem<JsonObject> data, RequestView view) {

                // Both the login and phone-binding screens request codes, so the screen is chosen
                // by instanceof; any other view gets no result call.
                if (view instanceof LoginActivity) {
                    ((LoginActivity) view).onSendCodeResult(data);
                } else if (view instanceof BindPhoneActivity) {
                    ((BindPhoneActivity) view).onSendCodeResult(data);
                }
            }
        });
    }

    public static void phoneLogin(RequestView view, String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);

        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());

        HttpHelper.post(buildUrl("/phone/login"), params, new JsonResponseCallback<ResponseItem<User>>(view) {
            @Override
            protected void handleData(ResponseItem<User> data, RequestView view) {
                ((LoginActivity) view).onLoginResult(data);
            }
        });
    }

    /**
     * passport, phone and code are all sent as given, with no empty check.
     */
    public static void bindPhone(RequestView view, String passport, String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("passport", passport);
        params.put("phone", phone);
        params.put("code", code);

        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());

        HttpHelper.post(buildUrl("/phone/bind"), params, new JsonResponseCallback<ResponseItem<JsonObject>>(view) {
            @Override
            protected void handleData(ResponseItem<JsonObject> data, RequestView view) {
                ((BindPhoneActivity) view).onBindResult(data);
            }
        });
    }

    public static void submitFeedback(RequestView view, String uid, String description, String contact, List<String> pathList) {
        Map<String, String> params = new HashMap<>();

        // uid and contact are optional and are left out entirely when null or empty, while
        // description is always sent.
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }

        if (!TextUtils.isEmpty(contact)) {
            params.put("contact", contact);
        }
        params.put("description", description);

        // pathList must not be null; an empty list simply yields no file parts.
        List<MultipartBody.Part> parts = new ArrayList<>(pathList.size());

        for (String path : pathList) {
            File file = new File(path);

            // Every file is labelled with the multipart/form-data media type rather than its own
            // content type.
            RequestBody fileContent = RequestBody.create(MediaType.parse("multipart/form-data"), file);

            // Each part's form name is computed by Md5.md5 from the file's path, and its file name
            // is the last segment of that path.
            MultipartBody.Part part = MultipartBody.Part.createFormData(Md5.md5(path), file.getName(), fileContent);
            parts.add(part);
        }

        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());

        // Posts to the same /kf/feedbacks path as postFeedback, but as a multipart upload carrying
        // the files.
        HttpHelper.upload(buildUrl("/kf/feedbacks"), params, parts, new JsonResponseCallback<ResponseItem<JsonObject>>(view) {
            @Override
            protected void handleData(ResponseItem<JsonObject> data, RequestView view) {
                ((FeedBackActivity) view).onSubmitResult(data);
            }
        });
    }

    public static void getCategories(RequestView view) {
        Map<String, String> params = new HashMap<>();

        // There are no request-specific parameters, so the map holds only the common ones.
        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());
        HttpHelper.get(buildUrl("/kf/categories"), params,
                new JsonResponseCallback<ResponseItem<List<Question>>>(view) {
                    @Override
                    protected void handleData(ResponseItem<List<Question>> data, RequestView view) {

                        ((CustomerActivity) view).onQuestionsLoaded(data);
                    }
                });
    }

    public static void getFaqs(RequestView view, String catId) {
        Map<String, String> params = new HashMap<>();
        params.put("catId", catId);

        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());
        // getFaqs and searchFaqs both parse a list of QuestionDetail and deliver it to
        // HelpActivity.showQuestions, so that screen renders both results the same way.
        HttpHelper.get(buildUrl("/kf/faqs"), params,
                new JsonResponseCallback<ResponseItem<List<QuestionDetail>>>(view) {
                    @Override
                    protected void handleData(ResponseItem<List<QuestionDetail>> data, RequestView view) {
                        ((HelpActivity) view).showQuestions(data);
                    }
                });
    }

    /**
     * Shares LoginActivity.onLoginResult with phoneLogin, so a third-party sign-up ends the same
     * way as a phone login; openType is sent as its decimal string.
     */
    public static void thirdPartyRegister(RequestView view, String openId, int openType) {
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("openType", String.valueOf(openType));

        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());
        HttpHelper.post(buildUrl("/thirdparty/openid/reg"), params,
                new JsonResponseCallback<ResponseItem<User>>(view) {
                    @Override
                    protected void handleData(ResponseItem<User> data, RequestView view) {
                        ((LoginActivity) view).onLoginResult(data);
                    }
                });
    }

    /**
     * Form POST version of submitFeedback for feedback without attachments, with the same handling
     * of the optional uid and contact.
     */
    public static void postFeedback(RequestView view, String uid, String description, String contact) {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }

        if (!TextUtils.isEmpty(contact)) {
            params.put("contact", contact);
        }
        params.put("description", description);

        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());

        HttpHelper.post(buildUrl("/kf/feedbacks"), params, new JsonResponseCallback<ResponseItem<JsonObject>>(view) {
            @Override
            protected void handleData(ResponseItem<JsonObject> data, RequestView view) {
                ((FeedBackActivity) view).onSubmitResult(data);
            }
        });
    }

    public static void searchFaqs(RequestView view, String word) {
        Map<String, String> params = new HashMap<>();
        // word is trimmed before sending, so a null word throws here before any request is made.
        params.put("word", word.trim());
        params = ParamSigner.addCommonParams(params,
                ApkChannel.getChannel(view.getHostActivity()),
                view.getHostActivity().getPackageName());
        HttpHelper.get(buildUrl("/kf/faqs/search"), params,
                new JsonResponseCallback<ResponseItem<List<QuestionDetail>>>(view) {
                    @Override
                    protected void handleData(ResponseItem<List<QuestionDetail>> data, RequestView view) {
                        ((HelpActivity) view).showQuestions(data);
                    }
                });
    }
}
