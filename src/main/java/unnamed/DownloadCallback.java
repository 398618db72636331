/*
 * Receives either the downloaded bytes or a failure notice from AsyncDownloader.
 */
package unnamed;

public interface DownloadCallback
{
	public void onData( byte[] data );
	public void onError();
}
