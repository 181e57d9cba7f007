/*
 * Provides a base screen with a navigation drawer that subclasses extend with their own content.
 * onCreate inflates the drawer layout, exposes its content part as mainBinding and wires the
 * toolbar toggle. Drawer menu taps go to onNavItemSelected, which opens the lock, unlock, trash,
 * settings or theme screens. Back presses close an open drawer first, then show exitDialog if one
 * is set. The header binding is set in onCreate, so updateHeaderVisibility must not run before it.
 */
package kk.imagelocker

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import app.common.AppActions
import app.databinding.DrawerNavBinding
import app.databinding.RecyclerLayoutBinding
import app.databinding.SimpleTextBinding
import app.dialog.AdDialog
import app.storage2.StorageAccessActivity
import app.util.DialogUtil
import kk.settings.SettingActivity
import kk.settings.ThemeSettingsActivity

abstract class DrawerActivity : StorageAccessActivity() {

    private lateinit var binding: DrawerNavBinding
    private lateinit var headerBinding: SimpleTextBinding
    /**
     * Set in onCreate to the content part of the drawer layout, so subclasses can only read it
     * after super.onCreate has run.
     */
    lateinit var mainBinding: RecyclerLayoutBinding
    /**
     * When null, backPressed falls through to the inherited handler instead of showing a dialog.
     */
    protected var exitDialog: AdDialog? = null

    /**
     * Each branch clears the pending-result flag before leaving this screen. Returning false tells
     * NavigationView not to mark the tapped item as selected, so no item stays highlighted.
     */
    private fun onNavItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.nav_lock -> {
                setResultPending(false)
                AppActions.openAlbumsToLock(this)
            }

            R.id.nav_unlock -> {
                setResultPending(false)
                AppActions.openHiddenAlbums(this)
            }

            R.id.nav_recycle -> {
                setResultPending(false)
                // Trash, settings and theme screens are started for a result, and all three report
                // their result code through handleRequestResult.
                startActivityForResult(
                    DialogUtil.createIntent(
                        this,
                        TrashActivity::class.java
                    ),
                    onForResult = { handleRequestResult(it.resultCode) }
                )
            }

            R.id.nav_setting -> {
                setResultPending(false)
                startActivityForResult(
                    DialogUtil.createIntent(
                        this,
                        SettingActivity::class.java
                    ),
                    onForResult = { handleRequestResult(it.resultCode) }
                )
            }
            R.id.nav_theme -> {
                setResultPending(false)
                startActivityForResult(
                    DialogUtil.createIntent(
                        this,
                        ThemeSettingsActivity::class.java
                    ),
                    onForResult = { handleRequestResult(it.resultCode) }
                )
            }
        }


        return false

    }

    /**
     * Subclasses decide what a header tap does; onHeaderClick closes the drawer afterwards.
     */
    abstract fun onDrawerHeaderTap()

    private fun onHeaderClick(view: View) {
        onDrawerHeaderTap()
        binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    protected fun toggleDrawer() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            binding.drawerLayout.openDrawer(GravityCompat.START, true)
        }
    }

    /**
     * The header text is shown and clickable only while DialogUtil.hasSuccessFlag is false, and
     * hidden once it is true. The listener is set again on each call that shows it.
     */
    fun updateHeaderVisibility() {
        if (!DialogUtil.hasSuccessFlag(this)) {
            headerBinding.textView.visibility = View.VISIBLE
            headerBinding.textView.setOnClickListener {
                onHeaderClick(it)
            }
        } else {
            headerBinding.textView.visibility = View.GONE
        }

    }

    /**
     * An open drawer takes the first back press, then exitDialog, and only after that the
     * inherited behavior.
     */
    override fun backPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            val dialog = this.exitDialog
            if (dialog != null) {
                dialog.show()
            } else {
                super.backPressed()
            }
        }
    }

    /**
     * Inflates the layout and sets up the toolbar and the navigation drawer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The status bar color takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set above;
        // transparent lets the layout show behind the bar.
        window.statusBarColor =
            ContextCompat.getColor(this, android.R.color.transparent)

        // Inflate layout
        binding = DrawerNavBinding.inflate(layoutInflater)
        mainBinding = binding.contentMain
        setContentView(binding.root)

        // Setup toolbar
        setSupportActionBar(mainBinding.toolbar)
        setActionBarIconGone(supportActionBar)

        // navigationView must have at least one header view. getHeaderView(0) returns null otherwise,
        // and bind would fail.
        headerBinding = SimpleTextBinding.bind(binding.navigationView.getHeaderView(0))

        //Setup drawer
        val drawer = binding.drawerLayout
        val toolbar = mainBinding.toolbar
        val toggle =
            ActionBarDrawerToggle(this, drawer, toolbar, 0, 0)

        binding.drawerLayout.addDrawerListener(toggle)
        // The toggle gets drawer events through the listener added above, and syncState sets the
        // toolbar icon to match the drawer's current open or closed state.
        toggle.syncState()
        binding.navigationView.setNavigationItemSelectedListener { onNavItemSelected(it) }
    }
}
