package android.loud.derx

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Base of the app's screens: sets the layout, creates the presenter, then lets the screen set itself up. */
abstract class BaseMvpActivity : AppCompatActivity() {
    var presenter: BasePresenter? = null
    val activity: Activity get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set before anything else, since the utility objects read this context and an
        // unset lateinit throws.
        CommonUtils.context = applicationContext
        setContentView(getLayoutId())
        // The presenter exists before the setup hooks run, so they may use it.
        presenter = createPresenter()
        initRefreshLayout()
        setClickListeners()
        initData()
    }

    abstract fun createPresenter(): BasePresenter
    abstract fun getLayoutId(): Int
    abstract fun initRefreshLayout()
    abstract fun setClickListeners()
    abstract fun initData()
}
