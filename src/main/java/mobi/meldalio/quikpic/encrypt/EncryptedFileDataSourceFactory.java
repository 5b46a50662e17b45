/*
 * Gives ExoPlayer a new EncryptedFileDataSource, built with null, per createDataSource call.
 */
package mobi.meldalio.quikpic.encrypt;

import com.google.android.exoplayer2.upstream.DataSource;

public class EncryptedFileDataSourceFactory implements DataSource.Factory {

	@Override
	public DataSource createDataSource() {
		return new EncryptedFileDataSource(null);
	}
}
