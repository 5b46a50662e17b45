/*
 * Runs one caller-supplied job per start call on the shared AsyncTask thread pool: onLoadStart on
 * the calling thread, doLoad on a pool thread, then onLoadCompleted with doLoad's return value on
 * the main thread. Tasks are not tracked, so none can be cancelled or merged.
 */
package mobi.meldalio.quikpic.controller;

import android.os.AsyncTask;

import mobi.meldalio.quikpic.interfaces.ILoader;

public class Loader {

    public static Loader sInstance;

    public static Loader getInstance() {
        if (sInstance == null) {
            sInstance = new Loader();
        }
        return sInstance;
    }

    public Loader() {

    }

    public void start(ILoader onLoader) {
        Load load = new Load(onLoader);
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class Load extends AsyncTask<Void, Void, Void> {

        public ILoader onLoader;
        /**
         * Written on the pool thread and read in onPostExecute after doInBackground returns.
         */
        public Object object;

        public Load(ILoader onLoader) {
            this.onLoader = onLoader;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            onLoader.onLoadStart();
        }

        @Override
        public Void doInBackground(Void... voids) {
            object = onLoader.doLoad();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onLoader.onLoadCompleted(object);
        }
    }
}
