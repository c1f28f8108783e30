package app.typeface;

class Api24Impl extends BaseImpl {
    static boolean isSupported() {
        return true;
    }
}
