package kk.imagelocker

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.util.BaseActivity

/** The FAQ / about page the login screens open from their menus: a title bar and one text. */
class InfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.menu_about)
        setActionBarIconGone(supportActionBar)
        findViewById<TextView>(R.id.infoText).text = getString(R.string.info_faq_text)
    }
}
