package mobi.melvono.nad;

import androidx.core.content.FileProvider;

/**
 * Description: file provider for AD sdk
 */
public class DownloadApkFileProvider extends FileProvider {
}
