/*
 * Debug helpers whose LOG flag is false and whose LOG method does nothing.
 */
package com.brimetix.travelcomic.lib;

public class DBUG {

    public static final boolean LOG = false;

    public static void LOG(String mess)
    {
    }

    /**
     * スタックトレースより呼び出し元のファイルの行数を取得
     *
     * @param targetClassName ログ出力メソッドを定義したクラスの名前
     * @return 呼び出された行数
     */
    static int getLineNumber(final String targetClassName) {
        // Walks the current thread's stack from the top and returns the line of the first frame in
        // the named class, or -1 if no frame matches.
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (int i = 0; i < ste.length; i++) {
            final StackTraceElement element = ste[i];

            if (element == null) {
                continue;
            }

            if (targetClassName.equals(element.getClassName())) {
                return element.getLineNumber();
            }
        }
        return -1;
    }
}
