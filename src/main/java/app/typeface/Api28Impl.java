package app.typeface;

class Api28Impl extends BaseImpl {
}
