package app.typeface;

class Api26Impl extends BaseImpl {
}
