/*
 * Fills the question database from the asset text files on a background thread, first showing a
 * progress dialog that cannot be cancelled when showProgress is set. With mode 0 it reads
 * program.txt line by line and inserts each scheduled round into the program table. Then, for any
 * mode, it inserts every question of each genre in MainActivity.allGenre into the test table. When
 * the background work returns, onPostExecute sets KEY_CREATEDB in the preferences and dismisses
 * the dialog.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * assets内のテキストファイルからデータベースを作成する。
 * mode 0 は program と test の両テーブル、mode 100 は ver1.1.4 で加わった test テーブルだけを作る。
 */
public class CreateDB extends AsyncTask<Void, Void, Void> {

    // プログラムの日程 (一行に一回: 日(1～30), ジャンル, 開始ライン, ライン数)
    private static final String SCHEDULE = "program.txt";

    private final Context context;
    private final int mode;
    private final boolean showProgress;
    private ProgressDialog progressDialog;

    public CreateDB(Context context, int mode, boolean showProgress) {
        this.context = context;
        this.mode = mode;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("問題を準備しています");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        AssetManager assets = context.getAssets();
        try {
            if (mode == 0) {
                DBAdapter program = new DBAdapter(context, "program").open();
                BufferedReader br = new BufferedReader(new InputStreamReader(assets.open(SCHEDULE), "UTF-8"));
                // 日ごとの回数
                HashMap<String, Integer> orders = new HashMap<String, Integer>();
                String line;
                while ((line = br.readLine()) != null) {
                    String[] round = line.split("\t");
                    // The file counts days from 1 and the table from 0, so a line for day 3 is
                    // stored as day "2".
                    String day = Integer.toString(Integer.parseInt(round[0]) - 1);
                    // Rounds are numbered within each day in file order: the first line for a day
                    // gets ord "0" and the next line for the same day gets "1".
                    int order = orders.containsKey(day) ? orders.get(day) : 0;
                    orders.put(day, order + 1);
                    // round[2] and round[3] are the start line and line count passed to
                    // QuestionData; a line with fewer than four tab-separated fields throws
                    // ArrayIndexOutOfBoundsException.
                    program.insert(day, Integer.toString(order), round[1], new QuestionData(assets, round[1],
                            Integer.parseInt(round[2]), Integer.parseInt(round[3])), DBAdapter.UNANSWERED);
                }
                br.close();
                program.close();
            }
            // テストはジャンルごとに全ての問題を入れ、出題の時に選ぶ
            DBAdapter test = new DBAdapter(context, "test").open();
            for (int i = 0; i < MainActivity.allGenre.length; i++) {
                String genre = MainActivity.allGenre[i];
                // Test rows use day "0", the genre's index as ord and a null status, so no test
                // question belongs to a round until setTestRound marks it.
                test.insert("0", Integer.toString(i), genre, new QuestionData(assets, genre, 0, 0), null);
            }
            test.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        context.getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE).edit()
                .putBoolean(MainActivity.KEY_CREATEDB, true).apply();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
