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

    public HashMap<String, ILoader> mHashMap = new HashMap<>();
    public HashMap<String, Loader> mHashMapLoader = new HashMap<>();

    /**
     * Starting a key again cancels the running task for it, so only the newest listener for a key
     * gets a result.
     */
    public void start(String key, ILoader iLoader) {
        if (mHashMap.containsKey(key)) {
            stop(key);
        }

        mHashMap.put(key, iLoader);

        Loader loader = new Loader(key);
        mHashMapLoader.put(key, loader);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The maps are cleared even if the task is already running, so a cancelled or replaced task
     * gives its result to no listener.
     */
    public void stop(String key) {
        if (mHashMapLoader.containsKey(key)) {
            Loader loader = mHashMapLoader.get(key);
            loader.cancel(true);
        }
        mHashMap.remove(key);
        mHashMapLoader.remove(key);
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
            if (mHashMap.containsKey(key)) {
                iLoader = mHashMap.get(key);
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

        /**
         * Any task with this key that is still running sees the newer listener and gives it this
         * result. The removal below also drops the newer task's entries, so a later stop can no
         * longer cancel it.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mHashMap.containsKey(key)) {
                ILoader loader = mHashMap.get(key);
                loader.onLoadCompleted(object);
            }

            mHashMap.remove(key);
            mHashMapLoader.remove(key);
        }

    }
}
