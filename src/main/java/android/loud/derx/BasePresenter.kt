package android.loud.derx

/** Base of the presenters that the screens create. */
abstract class BasePresenter
