package app.typeface;

class Api29Impl extends BaseImpl {
}
