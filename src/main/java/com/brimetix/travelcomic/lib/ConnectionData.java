/*
 * Holds one HTTP result as map entries: the status under "code" and the body under "bdata" as a
 * ByteArrayInputStream. Helpers classify the status and read the body back as bytes or text.
 * Connection writes it in httpget and httppost and reads it in its handler.
 */
package com.brimetix.travelcomic.lib;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

//===========================================================================
//  HPの反応についての結果をまとめる
//
// 使用方法:
//      ＊ コネクションクラスで使用
//      ＊ メンバ変数にHashMap<String,Object>でデータが保持される。
//      ＊ byte[]としての値は"bdata"にByteArrayInputStreamとして保持、
//          取り出しの時には、getData();でbyte[]として取り出す。
//          もしくは、getStringData()でjsonデータをString型で受け取る。
//===========================================================================
public class ConnectionData extends HashMap<String,Object> {


    public static final int CONNECTION_OK = 0;

    public static final int CONNECTION_NG_CLIENT = 1;
    public static final int CONNECTION_NG_SERVER = 2;
    public static final int CONNECTION_NG_OTHER = -1;

    /**
     * Despite the name, the value is 403; it is compared with the raw status by getTokenCheck and
     * by Connection's handler.
     */
    public static final int CONNECTION_400_ERROR = 403;


    //-----------------------------------------------------------
    //　HashMapに格納された、返答コードを取得
    //-----------------------------------------------------------
    public int getResponseCode()
    {
        // Unboxing throws NullPointerException if setResponseCode was never called on this
        // instance.
        return (Integer)this.get("code");
    }

    //-----------------------------------------------------------
    //　返答された、コードをHashMapに格納
    //  code : 返答されてきたコード
    //-----------------------------------------------------------
    public void setResponseCode(int code)
    {
        this.put("code",code);
    }

    //-----------------------------------------------------------
    //　返答コードを成功、クライアントエラー、サーバーエラー、その他に分類
    //-----------------------------------------------------------
    public int getResponseCheck()
    {
        // 200–299 gives OK, 400–499 CLIENT and 500–599 SERVER. Everything else, for example 302 or
        // the -1 Connection stores after an exception, gives NG_OTHER.
        int ret = ConnectionData.CONNECTION_NG_OTHER;
        int code = (Integer)this.get("code");
        if(code >= 200 && code < 300)
        {
            return ConnectionData.CONNECTION_OK;
        }
        else if(code >= 400 && code < 500)
        {
            return ConnectionData.CONNECTION_NG_CLIENT;
        }
        else if(code >= 500 && code < 600)
        {
            return ConnectionData.CONNECTION_NG_SERVER;
        }

        return ret;
    }

    //-----------------------------------------------------------
    //　返答コードがトークン有効かを判定
    //  403の場合は認証エラーなのでtokenのやり直しが必要
    //-----------------------------------------------------------
    public boolean getTokenCheck()
    {
        // Returns false only for exactly 403; any other code, including -1, counts as a valid
        // token.
        if(ConnectionData.CONNECTION_400_ERROR != (Integer)this.get("code"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    //-----------------------------------------------------------
    //　返答された、データをbyteデータとして取得
    //-----------------------------------------------------------
    public byte[] getData()
    {
        ByteArrayInputStream bais =(ByteArrayInputStream)this.get("bdata");
        // Marks the current position and resets to it after reading, so repeated calls return the
        // full body. A missing "bdata" throws NullPointerException.
        bais.mark(0);
        byte[] ret = new byte[bais.available()];
        try {
            bais.read(ret);
            bais.reset();
        } catch (Exception e) {
        }
        return ret;
    }

    //-----------------------------------------------------------
    //　返答された、データをbyteデータとして保持
    //  data : 返答されたデータ
    //-----------------------------------------------------------
    public void setByteData(byte[] data)
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        this.put("bdata",bais);
    }

    //-----------------------------------------------------------
    //　返答された、データをStringデータとして取得
    //-----------------------------------------------------------
    public String getStringData()
    {
        // Decodes with the platform's default charset.
        return new String(getData());
    }
}
