/*
 * Empty FileProvider subclass that inherits all of its content-URI file-sharing behaviour.
 */
package bee.mobile.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
