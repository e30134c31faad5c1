/*
 * Runs a chain of HTTP calls on worker threads and reports the results to a ConnectionListener
 * through a Handler. A constructor loads the stored token and uuid, picks the starting mode and
 * starts run. run sends one GET or POST into a fresh ConnectionData and posts a message.
 * handleMessage then moves the state on: uuid, then login, then an optional first profile post,
 * then the requested kind, and finally the listener callback. _mode, _start_lang, _token, _uuid
 * and _cdata are shared between the threads and the handler, so each field must be set before the
 * next thread is started.
 */
package com.brimetix.travelcomic.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brimetix.json.TravelJsonLib;
import com.brimetix.json3.JsonParseLib;
import com.brimetix.msgreen2.ActivitySupport;
import com.brimetix.msgreen2.R;
import com.brimetix.sqlite.DatabaseOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

//===============================================================================
//サーバーと通信を行い、結果をConnectionListenerに通知する
//
// 使用方法:
//      connection = new Connection(this,KIND_?,this);
//              第１引数：    コンテキスト
//              第２引数：    KIND_?を指定する
//              第３引数：    ConnectionListenerの実装をした対応クラス
//                          そのクラスのthisを渡すことが多い
//
// 必要項目：   第３引数のクラスにConnectionListener実装
//      public void finish(EventObject e, ConnectionData cdata) {}
//      public void end(EventObject e, ConnectionData cdata) {}
//
//===============================================================================
public class Connection implements Runnable {

    //通信モード　0:UUID取得＋HPリンク開始、 1:ログイン＋言語獲得、 2:データ通信
    public static final int MODE_UUID           = 0;
    public static final int MODE_LOGIN          = 1;
    public static final int MODE_CONNECTION  = 2;

    //通信内容を決める
    public static final int KIND_PROFILE            = 0;
    public static final int KIND_CONTENTS           = 1;
    public static final int KIND_MANGAINFO     = 2;
    public static final int KIND_MANGA               = 3;
    public static final int KIND_AREA                 = 4;
    public static final int KIND_PREFECTURE      = 5;

    private Context _context;
    public ConnectionListener _listener;
    private ConnectionData _cdata;
    /**
     * The default stays in effect only when both a token and a uuid are stored;
     * checkStartConnection overrides it otherwise.
     */
    private int _mode = MODE_CONNECTION;     //接続モード
    /**
     * Selects which data request run makes once in data mode; the two-argument constructor leaves
     * it at KIND_PROFILE.
     */
    private int _connection_kind = KIND_PROFILE;       //通信先
    /**
     * An empty string means "not yet obtained"; checkStartConnection and the handler fill these
     * from the database or from server replies.
     */
    private String _uuid = "";
    private String _token = "";
    /**
     * Set true only by the uuid request in run, so the first data-mode run after a fresh uuid and
     * login posts the profile before the requested kind.
     */
    private boolean _start_lang = false;

    /**
     * Dismissed by the handler for the first profile post and for the contents and profile kinds,
     * but not for area or prefecture.
     */
    public  ProgressDialog pd;

    /**
     * Request values for KIND_PROFILE (nickname, date, lang, sex) and KIND_PREFECTURE (area_id),
     * read by run.
     */
    private HashMap<String, Object> _send;

    /**
     * Created with no Looper argument, so it is bound to the thread that built the Connection.
     * Every state change and listener callback happens here. The message carries nothing; all
     * input comes from _cdata and the fields.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                // check is the status class and code is the raw status, which is -1 when run
                // caught an exception. A 403 falls through the OK branches and triggers a fresh
                // login. Other non-2xx codes match no branch, so the listener gets no callback.
                int check = _cdata.getResponseCheck();
                int code = _cdata.getResponseCode();

                //UUID取得
                if(_mode == MODE_UUID && check == ConnectionData.CONNECTION_OK)
                {
                    //データの処理
                    HashMap<String,Object> data = TravelJsonLib.jsonTest(_cdata.getStringData());
                    //UUIDの設定
                    _uuid = (String)data.get("uuid");
                    // Persisted so later checkStartConnection calls find it and skip the uuid
                    // step.
                    DatabaseOpenHelper.insert(_context, "uuid", _uuid);

                    //ランディングページ表示
                    Uri uri = Uri.parse("http://api.travel-app.example/lp/ms.php?d="+_uuid);
                    // Opens the landing page in an external viewer, with the new uuid in the query
                    // string.
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    _context.startActivity(i);

                    //ログインへ
                    startLogin();
                }
                //ログイン → トークン、言語情報　jsonデータが戻ってくる
                else if(_mode == MODE_LOGIN && check == ConnectionData.CONNECTION_OK)
                {
                    //トークンの保存などを行う
                    JsonParseLib parse = new JsonParseLib(_cdata.getStringData());

                    //トークンの保存
                    _token = parse.getString("token");
                    // Persisted so checkStartConnection finds it next time; every data request
                    // appends it as the token query parameter.
                    DatabaseOpenHelper.insert(_context, "token", _token);


                    //使用言語一覧 → ArrayList
                    ArrayList<HashMap<String,Object>> lang_list = (ArrayList)parse.data.get("language");
                    //追加言語一覧
                    ArrayList<HashMap<String,Object>> lang_list_ex = (ArrayList)parse.data.get("extra_language");

                    // Merges both lists into one map keyed by "name", tagging each entry with
                    // "extra" "false" or "true". Extras are added second, so a name in both lists
                    // keeps the extra entry. For example, base [English, Japanese] plus extra
                    // [English] gives two keys, and English has extra "true".
                    HashMap<String,Object> new_lang_list = new HashMap<String,Object>();

                    //使用言語一覧
                    for(int i=0;i<lang_list.size();i++)
                    {
                        lang_list.get(i).put("extra","false");
                        new_lang_list.put((String)lang_list.get(i).get("name"),lang_list.get(i));
                    }
                    //追加言語一覧
                    for(int i=0;i<lang_list_ex.size();i++)
                    {
                        lang_list_ex.get(i).put("extra","true");
                        new_lang_list.put((String)lang_list_ex.get(i).get("name"),lang_list_ex.get(i));
                    }
                    //insert → select でロード変換できる
                    DatabaseOpenHelper.insert(_context, "use_lang", JsonParseLib.getJsonString(new_lang_list));

                    //コンテンツ接続
                    _mode = MODE_CONNECTION;


                    //通信開始のみ
                    (new Thread(Connection.this)).start();
                }
                //データ通信の結果
                else if(_mode == MODE_CONNECTION && check == ConnectionData.CONNECTION_OK)
                {
                    //最初のProfile情報の更新処理
                    if(_start_lang)
                    {
                        // This is the reply to the first profile post. Clearing the flag before
                        // rerunning makes the next run take the _connection_kind branch instead of
                        // posting the profile again.
                        if(pd!=null) pd.dismiss();

                        _start_lang = false;
                        //通信開始のみ
                        (new Thread(Connection.this)).start();
                    }
                    else if(_connection_kind == KIND_CONTENTS)
                    {
                        if(pd!=null) pd.dismiss();
                        // The event source here is the Handler instance, not the Connection.
                        _listener.finish(new EventObject(this), _cdata);
                    }
                    else if(_connection_kind == KIND_PROFILE)
                    {
                        if(pd!=null) pd.dismiss();
                        _listener.finish(new EventObject(this), _cdata);
                    }
                    //エリア
                    else if(_connection_kind == KIND_AREA)
                    {
                        // Area and prefecture results go to the listener with the progress dialog
                        // left as it is.
                        _listener.finish(new EventObject(this), _cdata);
                    }
                    //都道府県
                    else if(_connection_kind == KIND_PREFECTURE)
                    {
                        _listener.finish(new EventObject(this), _cdata);
                    }
                }
                //トークンの再取得
                else if(code == ConnectionData.CONNECTION_400_ERROR)
                {
                    //トークンのやり直し
                    startLogin();
                }
                else if(code == -1)
                {
                    // Code -1 means run caught an exception. The alert shows that code; Retry
                    // restarts from login whatever the mode was, and Close reports failure through
                    // end.
                    if(pd!=null) pd.dismiss();
                    AlertDialog.Builder ab = Alert.missConnectionError(_context,String.valueOf(code));
                    ab.setPositiveButton(_context.getString(R.string.alert_button_retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //トークンのやり直し
                            startLogin();
                        }
                    });
                    ab.setNegativeButton(_context.getString(R.string.alert_button_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Inside the click listener, this is the listener object, so the
                            // event's source is the OnClickListener, and _cdata still holds code
                            // -1.
                            _listener.end(new EventObject(this), _cdata);
                        }
                    });
                    ab.show();
                }
            }
            catch(Exception e)
            {
                // Any failure while handling a reply, such as a missing JSON key or a bad cast, is
                // printed and stops the chain with no listener callback.
                e.printStackTrace();
            }
        }
    };



    //ログイン、ログアウト時などの初回接続時に行う
    public Connection(Context context, ConnectionListener listener)
    {
        // Only stores the context and listener; no thread is started and _mode stays
        // MODE_CONNECTION.
        _context = context;
        _listener = listener;
    }


    //データ保存なし
    public Connection(Context context, int connection_kind, ConnectionListener listener)
    {
        _context = context;
        _listener = listener;
        // The kind must be set before run starts, because the data-mode branch in run reads it.
        _connection_kind = connection_kind;

        //ダイアログ接続
        checkStartConnection();
        if(pd!=null)
        {
            pd = new ProgressDialog(_context);
            pd.setMessage(LangString.getString(_context,"connection_message"));
            pd.show();
        }

        //通信開始のみ
        (new Thread(this)).start();
    }


    //データ保存あり
    public Connection(Context context,ConnectionListener listener, int connection_kind, HashMap<String,Object> send)
    {
        _context = context;
        _listener = listener;
        _connection_kind = connection_kind;
        // Kept by reference and read later on the worker thread by run.
        _send = send;

        //ダイアログ接続
        checkStartConnection();
        if(pd!=null)
        {
            pd = new ProgressDialog(_context);
            pd.setMessage(LangString.getString(_context,"connection_message"));
            pd.show();
        }

        //通信開始のみ
        (new Thread(this)).start();
    }

    @Override
    public void run() {

        //cdataの更新
        Log.v("test","test555");
        // Each step works on a new ConnectionData. The previous one is cleared first, so no code
        // or body from an earlier step carries over.
        if(_cdata != null)
        {
            _cdata.clear();
            _cdata = null;
        }
        _cdata = new ConnectionData();


        try
        {
            //接続 uuid
            if(_mode == MODE_UUID)
            {
                // Set here so that, after uuid and login, the first data-mode run posts the
                // profile first.
                _start_lang = true;
                Connection.httpget("http://api.travel-app.example/client/api/uuid", _cdata);
            }
            //ログイン時
            else if(_mode == MODE_LOGIN)
            {
                // After a uuid fetch _uuid is already in memory. When login is entered some other
                // way, it falls back to the stored value.
                if(_uuid.equals(""))
                {
                    _uuid = DatabaseOpenHelper.findByKey(_context,"uuid");
                }
                Connection.httppost("http://api.travel-app.example/client/api/login",getLoginData(_uuid),_cdata);
            }
            //データ接続時
            else	if(_mode == MODE_CONNECTION)
            {
                //最初の接続時のみ
                if(_start_lang)
                {
                    //ユーザーエージェントの言語情報を取得　この言語でデータが返ってくる ← 現在の言語
                    String lang = DatabaseOpenHelper.findByKey(_context, "lang");
                    String token = com.brimetix.lib.Preference.getString(_context, "push_token");

                    //profile データを取得
                    Connection.httppost("http://api.travel-app.example/client/api/profile?token=" + _token,getProfileData("", "", "", "", token, "", lang, ""),_cdata);
                }
                //コンテンツデータ取得時
                else if(_connection_kind == KIND_CONTENTS) {
                    //バージョンを含めてコンテンツデータを取得
                    Connection.httpget("http://api.travel-app.example/client/api/content?token=" + _token + "&ver=" + ActivitySupport.getVersion(_context), _cdata);

                //プロフィール登録時
                } else if(_connection_kind == KIND_PROFILE) {

                    if(_send!=null)
                    {
                        // Each value is cast to String. The profile post sends nickname, date as
                        // birthday, lang and sex; getProfileData supplies push_token from
                        // preferences.
                        String nick = (String)_send.get("nickname");
                        String date = (String)_send.get("date");
                        String lang = (String)_send.get("lang");
                        String sex = (String)_send.get("sex");
                        String push_token = (String)_send.get("push_token");

                        //profile データを取得
                        Connection.httppost("http://api.travel-app.example/client/api/profile?token=" + _token, getProfileData(nick, date, "", "", "", "", lang, sex), _cdata);
                    }
                }
                //エリア取得時
                else if(_connection_kind == KIND_AREA)
                {
                    Connection.httpget("http://api.travel-app.example/client/api/area?token=" + _token,_cdata);
                }
                //都道府県取得時
                else if(_connection_kind == KIND_PREFECTURE)
                {
                    // The prefecture request needs _send to carry "area_id".
                    String area = (String)_send.get("area_id");
                    Connection.httpget("http://api.travel-app.example/client/api/prefecture?token=" + _token + "&area_id=" + area,_cdata);
                }
            }
        }
        catch(Exception e)
        {
            //接続失敗
            _cdata.setResponseCode(-1);
        }

        // Whether the request succeeded or threw, exactly one message is posted, so the handler
        // runs once for each run.
        Log.v("test","test554");

        //ハンドラーよびだし
        handler.sendEmptyMessage(0);
    }


    //-----------------------------------------------------------
    //データベースよりトークンとuuidを取得
    //-----------------------------------------------------------
    public void checkStartConnection() {
        //トークンの取得
        _token = DatabaseOpenHelper.findByKey(_context, "token");
        //トークンが無ければログイン用の通信を行う
        if(_token.equals(""))
        {
            _mode = MODE_LOGIN;
        }
        //uuid
        _uuid = DatabaseOpenHelper.findByKey(_context,"uuid");
        // The uuid check comes second, so a missing uuid wins. Both empty gives MODE_UUID, only
        // the token empty gives MODE_LOGIN, and both present leaves the mode as it was.
        if(_uuid.equals("")) {
            _mode = MODE_UUID;
        }
    }


    //-----------------------------------------------------------
    //  サーバーからjsonデータを取得(GET)
    //-----------------------------------------------------------
    public static void httpget(String url,ConnectionData cdata) throws Exception
    {
        // Read buffer size in bytes; the body is gathered in 5120-byte chunks.
        final int sizeb = 5120;

        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;

        try {
            URL u = new URL(url);
            conn = (HttpURLConnection)u.openConnection();
            conn.setRequestMethod("GET");
            conn.addRequestProperty("X-Requested-With", "XMLHttpRequest");
            conn.connect();

            int r = conn.getResponseCode();
            // The status is stored before the body, so callers always see a code even when no body
            // is kept.
            cdata.setResponseCode(r);

            // The body is read only for 2xx replies; other statuses leave "bdata" unset in cdata.
            if(cdata.getResponseCheck() == ConnectionData.CONNECTION_OK)
            {
                len = 0;

                byte buf[] = new byte[sizeb];
                is = conn.getInputStream();
                //全部の長さを計測
                os = new ByteArrayOutputStream();
                // read returns -1 at end of stream, and the loop also stops on 0.
                while(true){
                    len =is.read(buf);
                    if(len<=0){
                        break;
                    }
                    os.write(buf,0,len);
                }
                os.close();
                cdata.setByteData(os.toByteArray());
                is.close();
            }
            conn.disconnect();

        } catch (Exception e) {
            // Releases whatever was opened, then rethrows so run records code -1.
            try{
                if(conn != null)conn.disconnect();
                if(is != null) is.close();
                if(os != null) os.close();
            }catch(Exception e2){}
            throw e;
        }
    }

    //-----------------------------------------------------------
    //  サーバーからjsonデータを取得(POST)
    //-----------------------------------------------------------
    public static void httppost(String url,ArrayList<NameValuePair> nvps,ConnectionData cdata) throws Exception
    {
        HttpResponse response;

        // A new client for each call; the finally block shuts its connection manager down whether
        // the call succeeds or throws.
        HttpClient httpclient = new DefaultHttpClient();

        //ポストする先を指定
        URL u = new URL(url);
        // Converting URL to URI means a malformed address throws here, before the try, and still
        // reaches run's catch.
        HttpPost httppost = new HttpPost(new URI(u.toString()));
        httppost.addHeader("X-Requested-With", "XMLHttpRequest");

        try {
            //パラメータを指定
            httppost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
            response = httpclient.execute(httppost);



            int r = response.getStatusLine().getStatusCode();
            cdata.setResponseCode(r);

            // As in httpget, the body is copied into cdata only for 2xx statuses.
            if(cdata.getResponseCheck() == ConnectionData.CONNECTION_OK)
            {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                response.getEntity().writeTo(os);
                cdata.setByteData(os.toByteArray());
            }
        }catch(UnsupportedEncodingException e) {
            // Both exception types are rethrown unchanged; the finally block still runs first.
            throw e;
        }catch (IOException e) {
            throw e;
        }finally {
            httpclient.getConnectionManager().shutdown();
        }
    }






    //-----------------------------------------------------------
    //  画像データを取得
    //-----------------------------------------------------------
    public static Bitmap httpgetimage(String url) throws Exception
    {
        final int sizeb = 5120;

        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;

        try {
            URL u = new URL(url);
            conn = (HttpURLConnection)u.openConnection();
            conn.setRequestMethod("GET");
            conn.addRequestProperty("X-Requested-With", "XMLHttpRequest");
            conn.connect();


            // Unlike httpget there is no status check here. HttpURLConnection.getInputStream
            // throws for 4xx and 5xx replies, so those arrive as exceptions.
            len = 0;
            byte bytebox[] = null;
            byte buf[] = new byte[sizeb];
            is = conn.getInputStream();
            //全部の長さを計測
            os = new ByteArrayOutputStream();
            while(true){
                len =is.read(buf);
                if(len<=0){
                    break;
                }
                os.write(buf,0,len);
            }
            os.close();
            bytebox = os.toByteArray();
            is.close();

            conn.disconnect();

            BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
            // inPurgeable lets the system reclaim the bitmap's pixel memory when memory runs low.
            bmfOptions.inPurgeable = true;

            // decodeByteArray returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(bytebox, 0, bytebox.length,bmfOptions);
        } catch (Exception e) {
            try{
                if(conn != null)conn.disconnect();
                if(is != null) is.close();
                if(os != null) os.close();
            }catch(Exception e2){}
            throw e;
        }
    }


    //-----------------------------------------------------------
    // ログイン用の送信データ
    // uuid : 端末のuuid
    //-----------------------------------------------------------
    private ArrayList<NameValuePair> getLoginData(String uuid)
    {
        // The login form has a single field, the device uuid.
        ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
        ret.add(new BasicNameValuePair("uuid",uuid));
        return ret;
    }

    //-----------------------------------------------------------
    // プロフィール用の送信データ
    // push_tokenは引数ではなく保存済みの値を送る
    //-----------------------------------------------------------
    private ArrayList<NameValuePair> getProfileData(String nickname,String birth,String mail,String password,String push_token,String push_ok,String language,String sex)
    {
        // Both callers pass empty mail, password and push_ok, so those fields always go out empty.
        ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
        ret.add(new BasicNameValuePair("nickname",nickname));
        ret.add(new BasicNameValuePair("mail",mail));
        ret.add(new BasicNameValuePair("password",password));
        ret.add(new BasicNameValuePair("push_token",com.brimetix.lib.Preference.getString(_context,"push_token")));
        ret.add(new BasicNameValuePair("push_ok",push_ok));
        ret.add(new BasicNameValuePair("birthday",birth));
        ret.add(new BasicNameValuePair("language",language));
        ret.add(new BasicNameValuePair("sex",sex));


        // Fixed values are sent with every profile post, whatever the caller passes.
        ret.add(new BasicNameValuePair("development","0"));
        ret.add(new BasicNameValuePair("platform","2"));

        return ret;
    }


    //ログイン取得
    private void startLogin()
    {
        // The mode is set before the thread starts, since run reads it. Called from the handler on
        // a 403 or a uuid reply, and from the Retry button.
        _mode = MODE_LOGIN;
        (new Thread(this)).start();

    }
}
