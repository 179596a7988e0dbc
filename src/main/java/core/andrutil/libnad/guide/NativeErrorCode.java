/*
 * Source-retained IntDef that limits annotated ints to the four error codes 0 to 3, so lint flags
 * any other literal.
 */
package core.andrutil.libnad.guide;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({NativeErrorCode.INNER_ERROR,
        NativeErrorCode.CONNECTION_ERROR,
        NativeErrorCode.PARSE_ERROR,
        NativeErrorCode.NO_FILL_ERROR})
@Retention(RetentionPolicy.SOURCE)
public @interface NativeErrorCode {

    int INNER_ERROR = 0; //内部错误
    int CONNECTION_ERROR = 1;
    int PARSE_ERROR = 2;
    int NO_FILL_ERROR = 3;
}
