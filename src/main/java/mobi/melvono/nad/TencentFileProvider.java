package mobi.melvono.nad;

import androidx.core.content.FileProvider;

/**
 * Description: provider
 */
public class TencentFileProvider extends FileProvider {

}
