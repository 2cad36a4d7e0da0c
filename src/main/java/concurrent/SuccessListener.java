package concurrent;

/** Told the value of a completed background step. */
public abstract class SuccessListener {
    public abstract void onSuccess(Object value);
}
