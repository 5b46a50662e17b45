/*
 * Runs caller-supplied jobs on the shared AsyncTask pool, keyed by a string so that only one task
 * per key is tracked: starting a registered key stops the earlier task first, and only the newest
 * listener for a key receives a result. A key's map entries live from start until onPostExecute or
 * stop removes them.
 */
package mobi.meldalio.quikpic.controller;

import android.os.AsyncTask;

import java.util.HashMap;

import mobi.meldalio.quikpic.interfaces.ILoader;

public class LoaderNew {

    public static LoaderNew sInstance;

    public static LoaderNew getInstance() {
        if (sInstance == null) {
            sInstance = new LoaderNew();
        }
        return sInstance;
    }

    public HashMap<String, ILoader> mListeners = new HashMap<>();
    public HashMap<String, Loader> mLoaders = new HashMap<>();

    public void start(String key, ILoader iLoader) {
        if (mListeners.containsKey(key)) {
            stop(key);
        }

        // The listener must be in the map before executeOnExecutor, because onPreExecute runs
        // inside that call and looks it up; without it doLoad is never called.
        mListeners.put(key, iLoader);

        Loader loader = new Loader(key);
        mLoaders.put(key, loader);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The maps are cleared even if the task is already running, so a cancelled or replaced task
     * gives its result to no listener.
     */
    public void stop(String key) {
        if (mLoaders.containsKey(key)) {
            Loader loader = mLoaders.get(key);
            loader.cancel(true);
        }
        mListeners.remove(key);
        mLoaders.remove(key);
    }

    public class Loader extends AsyncTask<Void, Void, Void> {

        public String key;
        public Object object;
        // Taken from the map on the main thread, so the pool thread reads no map.
        public ILoader iLoader;

        public Loader(String key) {
            this.key = key;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mListeners.containsKey(key)) {
                iLoader = mListeners.get(key);
                iLoader.onLoadStart();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            if (iLoader != null) {
                object = iLoader.doLoad();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mListeners.containsKey(key)) {
                ILoader loader = mListeners.get(key);
                loader.onLoadCompleted(object);
            }

            mListeners.remove(key);
            mLoaders.remove(key);
        }

    }
}
