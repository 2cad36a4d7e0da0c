package slides;

import android.content.Context;

import com.b44t.messenger.DcMsg;

/** A message's vCard attachment; a tap offers to add its contact. */
public class VcardSlide extends app.attachments.MessageSlide {
    public VcardSlide(Context context, DcMsg msg) {
        super(context, msg);
    }
}
