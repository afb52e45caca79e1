/*
 * Shows a user's profile page: a collapsing header with avatar, pendant, nickname, motto, gender,
 * location, medal and fans/focus/like counts, above a tabbed pager whose tabs depend on that
 * user's visibility flags. attachPresenter asks the presenter for user info, counts and, for
 * another user's page, follow status. The overridden view callbacks then fill the header, and
 * onUserLoaded rebuilds subTitles, which drives both TabTitleAdapter and the pager adapter.
 * Whether userId matches the logged-in User decides edit versus follow, the change-background link
 * and the menu. Request codes sent from onClick are matched in onActivityResult, and finish
 * reports 14 when the owner's medal changed.
 */
package com.lanlatra.video.modules.user.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.viewpager.widget.ViewPager
import app.medal.util.getMedalImageUrl
import app.view.bind.ext.bindView
import cn.fxlcy.skin2.SkinManager
import cn.fxlcy.skin2.applySkin
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.animation.ArgbEvaluatorCompat
import com.google.android.material.appbar.AppBarLayout
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.drawable.RoundRectDrawable
import com.lanlatra.basic.global.GlobalObserver
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.StatusBarUtil
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.dpToPxF
import com.lanlatra.basic.util.formatImageUrl
import com.lanlatra.basic.util.bind
import com.lanlatra.basic.util.getColorCompat
import com.lanlatra.basic.util.isNightMode
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.setIndicatorWidth
import com.lanlatra.basic.util.spToPx
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.ScaleImageView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.basic.widget.IndicatorTitleView
import com.lanlatra.video.feature.user.adapter.PersonalPagerAdapter
import com.lanlatra.video.feature.user.dialog.LikeDialog
import com.lanlatra.video.feature.user.dialog.MultiMenuDialog
import com.lanlatra.video.user.api.InteractionAction
import com.lanlatra.video.user.api.PersonalPageModel
import com.lanlatra.video.user.api.UserPageView
import com.lanlatra.video.modules.user.bean.FocusFansStatusBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.modules.user.bean.PersonalPageSubTitleBean
import com.lanlatra.video.modules.user.widget.ExpandLayout
import com.lanlatra.video.modules.user.widget.PersonalPageRootContainer
import com.lanlatra.video.modules.user.widget.TabTitleLayout
import com.lanlatra.video.modules_user.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.min
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import ui.ext.view.setTextColorRes

/**
 *  desc   : 个人主页
 */
@Route(path = "/user/personal_page")
@PresenterBinding(PersonalPageModel::class)
class PersonalPageActivity : BaseActivity(R.layout.activity_personal_page), View.OnClickListener,
    UserPageView {
    private val statusLayout by bindView<StatusLayout>(R.id.sl)
    private val avatarView by bindView<ImageView>(R.id.iv_avatar)
    private val pendantView by bindView<ImageView>(R.id.iv_head_pendant)
    private val gradualAvatarView by bindView<ImageView>(R.id.iv_gradual_change_avatar)
    private val nicknameView by bindView<TextView>(R.id.tv_nickname)
    private val mottoLayout by bindView<ExpandLayout>(R.id.el_motto)
    private val editOrFocusView by bindView<TextView>(R.id.tv_edit_or_focus)
    private val fansView by bindView<TextView>(R.id.tv_fans)
    private val focusView by bindView<TextView>(R.id.tv_focus)
    private val likeView by bindView<TextView>(R.id.tv_like)
    private val fansLayout by bindView<LinearLayout>(R.id.ll_fans)
    private val focusLayout by bindView<LinearLayout>(R.id.ll_focus)
    private val likeLayout by bindView<LinearLayout>(R.id.ll_like)
    private val indicator by bindView<MagicIndicator>(R.id.indicator)
    private val viewPager by bindView<ViewPager>(R.id.viewpager)
    private val topImageView by bindView<ScaleImageView>(R.id.iv_top)
    private val changeBgView by bindView<TextView>(R.id.tv_change_bg)
    private val appBar by bindView<AppBarLayout>(R.id.appbar)

    private val toolbarNicknameView by bindView<TextView>(R.id.iv_toolbar_nickname)
    private val genderLayout by bindView<LinearLayout>(R.id.ll_gender)
    private val genderIcon by bindView<ImageView>(R.id.iv_gender)
    private val genderText by bindView<TextView>(R.id.tv_gender)
    private val titleBar by bindView<DefaultTitleBar>(R.id.titleBar)
    private val multiMenuView by bindView<ImageView>(R.id.iv_personal_page_multi_menu)
    private val container by bindView<PersonalPageRootContainer>(R.id.container)
    private val medalCountView by bindView<TextView>(R.id.tv_medal_count)
    private val medalNameView by bindView<TextView>(R.id.tv_medal_name)
    private val smallMedalView by bindView<ImageView>(R.id.iv_small_medal)
    private val medalLevelLayout by bindView<LinearLayout>(R.id.ll_medal_level)
    private val medalLayout by bindView<LinearLayout>(R.id.ll_medal)
    private val addMedalLayout by bindView<LinearLayout>(R.id.ll_add_medal)
    private val locationView by bindView<TextView>(R.id.tv_location)
    private val mPresenter by lazyPresenter<InteractionAction>()

    /**
     * Shown in the counts row through formatCount and filled by onMemberLoaded; likeCount is also
     * quoted in the like dialog on other users' pages.
     */
    private var likeCount: Int = 0
    private var focusCount: Int = 0
    private var fansCount: Int = 0
    /**
     * Set when the honor screen returns 14 for request 1004; finish then returns 14 instead of
     * RESULT_OK, but only on the user's own page.
     */
    private var medalUpdated: Boolean = false

    /**
     * Follow state of another user's page, kept by updateFollowState; the follow button sends
     * status 2 when this is true and 1 when false.
     */
    private var focused: Boolean = false

    //是从个人信息页面过来的，而不是我的页面过来的
    private val fromPersonalInfo by lazy {
        // When true, tapping the edit button on the own page finishes this activity instead of
        // opening the settings route.
        intent.getBooleanExtra("personal_info_to_personal_page", false)
    }

    /**
     * Starts true and is changed only by updateFollowState; onClick reads it to choose between
     * editing and following.
     */
    private var isSelf: Boolean = true
    /**
     * Falls back to 0 when the extra is absent.
     */
    // Context 自带隐藏的 getUserId()，换一个 JVM 名
    @get:JvmName("getPageUserId")
    private val userId by lazy {
        intent.getIntExtra(
            "user_id", 0
        )
    }

    private val tabTitles by lazy {
        context.resources.getStringArray(R.array.personal_page_tab_titles)
    }

    /**
     * Tabs to show, cleared and rebuilt in onUserLoaded; TabTitleAdapter reads its size and
     * titles, and the pager adapter is built with it.
     */
    val subTitles = ArrayList<PersonalPageSubTitleBean>()

    /**
     * Built on first use with subTitles and userId; onUserLoaded calls refresh on it after each
     * rebuild of the list.
     */
    private val pagerAdapter by lazy {
        PersonalPagerAdapter(supportFragmentManager, subTitles, userId)
    }

    /**
     * Avatar and page background urls are passed to the picture viewer routes in onClick; all
     * three urls come from the last onUserLoaded.
     */
    private var avatarUrl = ""

    private var pendantUrl = ""

    private var pageAvatarUrl = ""

    /**
     * Pager position kept across onStop and onStart, because onStop detaches the adapter;
     * selectTab also stores it.
     */
    private var currentTab: Int = 0

    /**
     * Tab index asked for by the caller, 0 when absent; onUserLoaded acts only on index 3, and
     * only when that user's film list flag is 1.
     */
    private val initialTab by lazy {
        this@PersonalPageActivity.intent?.getIntExtra("personal_page_tab_index", 0) ?: 0
    }

    /**
     * Counts below 10000 are returned as the plain number; larger ones are divided by 10000, given
     * one decimal and suffixed with w.
     */
    private fun formatCount(count: Int): String {
        if (count < 10000) {
            return "$count"
        } else {
            // Locale.ROOT fixes the decimal separator to a dot, which the split below relies on;
            // counts of 10000 and up always give at least 1.0.
            val decimalFormat = DecimalFormat("#.0", DecimalFormatSymbols(Locale.ROOT))
            val string = StringBuilder(decimalFormat.format(count / 10000.0))
            val strings = string.split(Regex("\\."))
            // A zero fraction is dropped: 10000 gives "1.0" and returns "1w", while 15000 gives
            // "1.5" and reaches the last branch, "1.5w".
            return if ("0" == strings[1]) {
                strings[0] + "w"
            } else if (strings[1].toInt() == 0) {
                strings[0] + "." + strings[1] + "w"
            } else {
                string.append("w").toString()
            }
        }
    }

    /**
     * Links the collapsing app bar to the title bar: as the header collapses, the bar goes from
     * transparent to the window colour, the toolbar nickname fades in and, in day mode, the icons
     * go from white to black.
     */
    private fun setupTitleBar() {
        val menuBackDrawable = titleBar.backView.drawable
        val menuDrawable = multiMenuView.drawable

        // mutate gives each drawable its own state, so these tints don't spread to other views
        // that use the same drawable resource.
        DrawableCompat.setTint(menuBackDrawable.mutate(), Color.WHITE)
        DrawableCompat.setTint(menuDrawable.mutate(), Color.WHITE)


        appBar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollY = -verticalOffset.toFloat()
            val scale = scrollY / appBarLayout.totalScrollRange
            val totalScrollRange = container.getTotalScrollRange()
            // The container gets its own scroll range when it reports one above zero, else the app
            // bar's; the ratio is capped at 1.
            container.setScrollScale(min(scrollY / if (totalScrollRange > 0) totalScrollRange else appBarLayout.totalScrollRange,1f))
            if (!context.isNightMode) {
                //颜色变化
                titleBar.setBackgroundColor(
                    ArgbEvaluatorCompat.getInstance().evaluate(
                        scale, Color.TRANSPARENT, Color.WHITE
                    )
                )

                DrawableCompat.setTint(menuBackDrawable, ArgbEvaluatorCompat.getInstance()
                    .evaluate(
                        scale,
                        Color.WHITE,
                        Color.BLACK
                    ))
                DrawableCompat.setTint(menuDrawable, ArgbEvaluatorCompat.getInstance()
                    .evaluate(
                        scale,
                        Color.WHITE,
                        Color.BLACK
                    ))
                //状态变化
                StatusBarUtil.setLightMode(window, if (scale > 0.5f) true else false)
            } else {
                //颜色变化
                titleBar.setBackgroundColor(
                    ArgbEvaluatorCompat.getInstance().evaluate(
                        scale, Color.TRANSPARENT,
                        ContextCompat.getColor(context, R.color.colorWindowBgNight)
                    )
                )
            }
            // The link shows only on the own page and in the first half of the collapse; its
            // alpha, 1 - 3 * scale, is 0.4 at scale 0.2 and reaches 0 at one third.
            changeBgView.visibility = if (isOwnPage() && scale < 0.5f) View.VISIBLE else View.GONE
            changeBgView.alpha = 1 - scale * 3
            toolbarNicknameView.alpha = scale
        }
        // Posted so that the title bar has been measured; the first app bar child then keeps at
        // least the title bar's height.
        titleBar.post {
            appBar.getChildAt(0).minimumHeight = titleBar.measuredHeight
        }
    }

    /**
     * Writes the three stored counts through formatCount; this is called with zeros during setup
     * and again when the counts arrive.
     */
    private fun updateCounts() {
        fansView.text = formatCount(fansCount)
        focusView.text = formatCount(focusCount)
        likeView.text = formatCount(likeCount)
    }

    /**
     * Status 1 means followed, and any other value, including the default 2, shows the follow
     * button. On the user's own page the status is ignored, and the button becomes the edit entry.
     */
    fun updateFollowState(status: Int = 2) {
        val isOwn = userId == User.getInstance()?.id
        if (isOwn) {
            isSelf = true
            editOrFocusView.text = "编辑资料"
            editOrFocusView.setTextColorRes(R.color.colorWhite)
            changeBgView.visibility = View.VISIBLE
            editOrFocusView.isSelected = false
        } else {
            changeBgView.visibility = View.GONE
            isSelf = false
            if (status == 1) {
                editOrFocusView.text = "已关注"
                editOrFocusView.setTextColorRes(R.color.colorPersonPageIsFocusText)
                focused = true
                editOrFocusView.isSelected = true
            } else {
                editOrFocusView.setTextColorRes(R.color.colorWhite)
                editOrFocusView.text = "+关注"
                focused = false
                editOrFocusView.isSelected = false
            }
        }
    }

    /**
     * Builds the tab strip from subTitles. Clicking a title moves the pager to its index, and
     * custom-style entries are wrapped in a TabTitleLayout held in the selected state.
     */
    private inner class TabTitleAdapter(private val navigator: CommonNavigator) : CommonNavigatorAdapter() {
        private var textPaint: Paint? = null
        /**
         * -1 means no title has been measured yet; the first title measured becomes the baseline
         * for getTitleWeight.
         */
        private var firstTextWidth = -1f
        override fun getCount(): Int = subTitles.size

        override fun getTitleView(context: Context, i: Int): IPagerTitleView {
            return if (subTitles[i].isCustomStyle) {
                TabTitleLayout(context) {
                    createTitleView()
                }.apply {
                    mTv.text = subTitles[i].title
                    selectedState = true
                    setOnClickListener {
                        viewPager.currentItem = i
                    }
                }
            } else {
                createTitleView().apply {
                    text = subTitles[i].title
                    setOnClickListener {
                        viewPager.currentItem = i
                    }
                }
            }
        }

        /**
         * Draws a fixed 16dp by 3dp line with 1.5dp rounded ends, coloured from the current skin.
         */
        override fun getIndicator(context: Context): IPagerIndicator =
            LinePagerIndicator(context).apply {
                setMode(LinePagerIndicator.MODE_EXACTLY)
                //线高
                setLineHeight(navigator.dpToPxF(3f))
                setLineWidth(navigator.dpToPxF(16f))
                setRoundRadius(navigator.dpToPxF(1.5f))
                setColors(SkinManager.getInstance().currentSkin.getColor(1))
            }

        /**
         * The selected and normal sizes are the same, so selecting a tab changes only its boldness
         * and colour.
         */
        private fun createTitleView(): IndicatorTitleView {
            return IndicatorTitleView(navigator.context).apply {
                val textSize = navigator.context.resources.getDimension(R.dimen.video_detail_tab_textsize)
                selectedTextSize = textSize
                normalTextSize = textSize
                selectedBold = true
                selectedColor =
                    navigator.context.getColorCompat(R.color.colorDefaultText)
                normalColor =
                    navigator.context.getColorCompat(R.color.colorGray)
            }
        }

        /**
         * In adjust mode each weight is a text width at 18sp. The first title measured keeps its
         * own width; each later one gets its width plus half its gap to the first, which is the
         * mean of the two. For example, a first width of 72 and a current width of 36 give an
         * offset of 36, and 36 + 18 = 54.
         */
        override fun getTitleWeight(context: Context, i: Int): Float {
            //设置标题的宽度
            return if(navigator.isAdjustMode()) {
                if (textPaint == null) {
                    textPaint = TextPaint().also {
                        it.textSize = navigator.spToPx(18f)
                    }
                }
                val string = subTitles[i].title
                //设置默认
                if (firstTextWidth == -1f) {
                    firstTextWidth = textPaint!!.measureText(string)
                    firstTextWidth
                } else {
                    0.5f.let { percent ->
                        //计算偏移量
                        val measureText = textPaint!!.measureText(string)
                        val offset = firstTextWidth - measureText
                        measureText - (offset * (-percent))
                    }
                }
            }else{
                super.getTitleWeight(context, i)
            }
        }

    }


    /**
     * Does nothing when already on that index; otherwise it moves the pager and stores the
     * position the pager actually took, which ViewPager clamps to its page count.
     */
    private fun selectTab(index: Int) {
        if (index != currentTab) {
            viewPager.currentItem = index
            currentTab = viewPager.currentItem
        }
    }

    /**
     * Makes a new navigator and adapter on every call, so the width baseline in getTitleWeight is
     * measured again. Adjust mode is off with a single tab, the same case in which onUserLoaded
     * sets a 40dp indicator width.
     */
    private fun setupTabs() {
        val commonNavigator = CommonNavigator(context)
        //调整 item 间距 item（线) 布局
        commonNavigator.setAdjustMode(subTitles.size != 1)
        commonNavigator.applySkin()
        commonNavigator.setAdapter(TabTitleAdapter(commonNavigator))
        indicator.setNavigator(commonNavigator)
        indicator.bind(viewPager)
        viewPager.adapter = pagerAdapter
    }

    /**
     * isSelf starts true and changes only in updateFollowState, so loadFocusStatus is not
     * requested until that has marked the page as someone else's.
     */
    override fun attachPresenter() {
        mPresenter.loadUserInfo(userId)
        mPresenter.loadMemberPage(userId)
        if (!isSelf) {
            mPresenter.loadFocusStatus(userId)
        }
    }

    /**
     * Sets up the header: it hides the status bar background, wires the title bar, sets the
     * placeholder motto and menu visibility for own or other pages, shows the starting counts,
     * sends clicks to onClick and observes User changes.
     */
    override fun detachPresenter() {
        hideStatusBarBackground()
        setupTitleBar()
        if (isOwnPage()) {
            mottoLayout.text = "还没有填写个性签名，点击添加"
            multiMenuView.visibility = View.VISIBLE
        } else {
            mottoLayout.text = "还没有填写个性签名"
            multiMenuView.visibility = View.INVISIBLE
        }
        updateCounts()
        updateFollowState()
        topImageView.setOnClickListener(this)
        changeBgView.setOnClickListener(this)
        editOrFocusView.setOnClickListener(this)
        fansLayout.setOnClickListener(this)
        focusLayout.setOnClickListener(this)
        likeLayout.setOnClickListener(this)
        avatarView.setOnClickListener(this)
        mottoLayout.setOnClickListener(this)
        multiMenuView.setOnClickListener(this)
        medalLayout.setOnClickListener(this)
        // On a User change, a logged-in owner's page is redrawn straight from the global User;
        // otherwise all data is requested again through attachPresenter.
        GlobalObserver.observe(this, User::class.java, {
            if (User.isLogin() && isOwnPage()) {
                this@PersonalPageActivity.onUserLoaded(User.getInstance())
            } else {
                this@PersonalPageActivity.attachPresenter()
            }
        }, false)
    }

    /**
     * Public entry that only reapplies updateFollowState; onFollowChanged goes through it.
     */
    fun refreshFollowState(status: Int) {
        updateFollowState(status)
    }

    /**
     * Returns false when there is no current User instance, since a null id never equals userId.
     */
    private fun isOwnPage(): Boolean = userId == User.getInstance()?.id

    @SuppressLint("SetTextI18n")
    override fun onUserLoaded(memberInfoBean: User) {
        avatarUrl = memberInfoBean.avatar
        pageAvatarUrl = memberInfoBean.pageAvatar
        pendantUrl = memberInfoBean.pendantImage
        val nickname = memberInfoBean.nickname
        val motto = memberInfoBean.motto?.trim()
        // medalId 0 means no medal: the owner sees the add-medal link, and visitors see neither
        // medal row.
        if (memberInfoBean.medalId == 0) {
            medalLevelLayout.visibility = View.GONE
            addMedalLayout.visibility = if (isOwnPage()) View.VISIBLE else View.GONE
        } else {
            medalLevelLayout.visibility = View.VISIBLE
            addMedalLayout.visibility = View.GONE
            smallMedalView.loadImage(
                getMedalImageUrl(
                    memberInfoBean.medalId,
                    memberInfoBean.medalLevel, "light1"
                )
            )
            // Levels up to 2 are blue, 3 to 4 orange, and 5 and above red; for example, level 3
            // takes orange.
            val medalColor = when {
                memberInfoBean.medalLevel <= 2 -> {
                    R.color.colorMedalLevelTextBlue
                }
                memberInfoBean.medalLevel <= 4 -> {
                    R.color.colorMedalLevelTextOrange
                }
                else -> {
                    R.color.colorMedalLevelTextRed
                }
            }
            medalNameView.setTextColorRes(medalColor)
            (medalLevelLayout.background as RoundRectDrawable).run {
                this.setColor(context.getColorCompat(medalColor))
                this.alpha = 25
            }
            medalNameView.text = memberInfoBean.medalName
        }
        medalCountView.text = "${memberInfoBean.medalCount}勋章"

        locationView.run {
            // An empty or null location hides the line rather than showing a blank one.
            if (TextUtils.isEmpty(memberInfoBean.location)) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = memberInfoBean.location
            }
        }

        // The motto was trimmed above, so a motto made only of spaces also gets the placeholder.
        if (motto.isNullOrEmpty()) {
            if (isOwnPage())
                mottoLayout.text = "还没有填写个性签名，点击添加"
            else
                mottoLayout.text = "还没有填写个性签名"
        } else {
            mottoLayout.text = motto
        }
        nicknameView.text = nickname
        toolbarNicknameView.text = nickname

        avatarView.loadImage(formatImageUrl(avatarUrl)) {
            centerCrop().circleCrop().placeholder(R.drawable.ic_default_head_img)
        }
        pendantView.loadImage(pendantUrl)

        // The placeholder shown while loading, and on failure, depends on night mode.
        if (context.isNightMode) {
            topImageView.loadImage(formatImageUrl(pageAvatarUrl)) {
                centerCrop().placeholder(R.drawable.bg_me_personal_night_page_top)
            }
        } else {
            topImageView.loadImage(formatImageUrl(pageAvatarUrl)) {
                centerCrop().placeholder(R.drawable.bg_me_personal_page_top)
            }
        }

        genderLayout.visibility = View.VISIBLE

        val gender = memberInfoBean.gender
        // Gender 1 shows the boy icon and 2 the girl icon; any other value hides the whole gender
        // row.
        if (gender == 1) {
            genderIcon.setImageResource(R.drawable.ic_personal_page_boy)
            genderText.text = "男"
        } else if (gender == 2) {
            genderText.text = "女"
            genderIcon.setImageResource(R.drawable.ic_personal_page_girl)
        } else {
            genderLayout.visibility = View.GONE
        }

        // For each tab, a flag of 1 lets visitors see it.
        val dongtai = memberInfoBean.showDynamic
        val juchang = memberInfoBean.showFollowDrama
        val shoucang = memberInfoBean.showCollect
        val pianjuan = memberInfoBean.showFilmList

        subTitles.clear()

        // The owner sees all four tabs; those hidden from visitors, with a flag other than 1, are
        // marked custom style, which TabTitleAdapter draws with TabTitleLayout.
        if (isOwnPage()) {
            // 默认都展示
            subTitles.add(PersonalPageSubTitleBean(0, "动态", dongtai != 1))
            subTitles.add(PersonalPageSubTitleBean(1, "追剧", juchang != 1))
            subTitles.add(PersonalPageSubTitleBean(2, "收藏", shoucang != 1))
            subTitles.add(PersonalPageSubTitleBean(3, "片单", pianjuan != 1))
        } else {
            // Visitors get only the tabs whose flag is 1, in a fixed order; if every flag is
            // different from 1, the list is empty.
            if (dongtai == 1) {
                subTitles.add(PersonalPageSubTitleBean(0, "动态", false))
            }
            if (juchang == 1) {
                subTitles.add(PersonalPageSubTitleBean(1, "追剧", false))
            }
            if (shoucang == 1) {
                subTitles.add(PersonalPageSubTitleBean(2, "收藏", false))
            }
            if (pianjuan == 1) {
                subTitles.add(PersonalPageSubTitleBean(3, "片单", false))
            }
        }
        // With one tab the indicator gets a fixed 40dp width, the case in which setupTabs turns
        // adjust mode off.
        if (subTitles.size == 1) {
            indicator.setIndicatorWidth(this.dpToPx(40f))
        } else {
            indicator.setIndicatorWidth(0)
        }
        pagerAdapter.refresh()
        // With no tabs the status layout shows its empty state, and the tabs and initial selection
        // are skipped.
        if (subTitles.size < 1) {
            subTitles.clear()
            statusLayout.showEmpty()
            return
        } else {
            statusLayout.showContent()
            setupTabs()
        }
        //选中指定标签
        if (initialTab == 3 && pianjuan == 1) {
            selectTab(initialTab)
        }
    }

    /**
     * Stores the three counts and redraws them; the like count is kept for the like dialog as
     * well.
     */
    override fun onMemberLoaded(memberPageBean: MemberPageBean) {
        likeCount = memberPageBean.likeCount
        fansCount = memberPageBean.fansCount
        focusCount = memberPageBean.focusCount
        updateCounts()
    }

    override fun onFocusStatusLoaded(focusFansStatusBean: FocusFansStatusBean) {
        updateFollowState(focusFansStatusBean.status)
    }

    /**
     * Sets RESULT_OK, then replaces it with 14 when the owner's medal changed; 14 is the same code
     * this page checks from its own child screens.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        if (isOwnPage() && medalUpdated) {
            setResult(14)
        }
        super.finish()
    }

    /**
     * Routes clicks from the views wired in detachPresenter. Request codes 100, 1003 and 1004
     * match the checks in onActivityResult.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_top, R.id.tv_change_bg -> {
                // The top image is the shared element for the viewer, which is opened with type 1
                // and the page background url.
                val activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    (this@PersonalPageActivity),
                    topImageView,
                    "personal_page_top_image"
                )
                ARouter.getInstance().build("/user/personal_page_picture")
                    .withInt("user_id", userId)
                    .withInt("personal_page_see_big_pircture_type", 1)
                    .withString("personal_page_see_big_pircture_type_url", pageAvatarUrl)
                    .withOptionsCompat(activityOptionsCompat)
                    .navigation(this@PersonalPageActivity)
            }
            R.id.iv_avatar, R.id.iv_head_img -> {
                // gradualAvatarView, not the tapped view, is the shared element; the viewer is
                // opened with type 2 and the avatar url, under request 100.
                val activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    (this@PersonalPageActivity),
                    gradualAvatarView,
                    "personal_page_image"
                )
                ARouter.getInstance().build("/user/personal_page_picture")
                    .withInt("user_id", userId)
                    .withInt("personal_page_see_big_pircture_type", 2)
                    .withString("personal_page_see_big_pircture_type_url", avatarUrl)
                    .withOptionsCompat(activityOptionsCompat)
                    .navigation(this@PersonalPageActivity, 100)
            }
            // Logged-out users go to login. On the own page it finishes when opened from personal
            // info, or opens it otherwise; on another page it asks for the opposite status, and
            // the button updates when onFollowChanged reports a change.
            R.id.tv_edit_or_focus -> {
                if (User.isLogin()) {
                    if (isSelf) {
                        if (fromPersonalInfo) {
                            this.finish()
                        } else {
                            ARouter.getInstance().build("/user/new_setting")
                                .withBoolean("personal_page_to_personal_info", true)
                                .navigation(this@PersonalPageActivity, 100)
                        }
                    } else {
                        val newState = if (focused) 2 else 1
                        mPresenter.follow(userId, newState)
                    }
                } else {
                    context.startLogin()
                }
            }
            // Fans and focus open the same list route, told apart by type 2 for fans and 1 for
            // focus.
            R.id.ll_fans -> {
                ARouter.getInstance().build("/user/personal_page_fans")
                    .withInt("user_id", userId)
                    .withInt("personal_page_focus_fans_type", 2)
                    .navigation(this@PersonalPageActivity, 100)
            }
            R.id.ll_focus -> {
                ARouter.getInstance().build("/user/personal_page_fans")
                    .withInt("user_id", userId)
                    .withInt("personal_page_focus_fans_type", 1)
                    .navigation(this@PersonalPageActivity, 100)
            }
            // The owner opens the top route; visitors get a dialog with the nickname and the
            // stored like count, closed by its negative button.
            R.id.ll_like -> {
                if (isOwnPage()) {
                    ARouter.getInstance().build("/user/personal_page_top")
                        .navigation(this@PersonalPageActivity, 100)
                } else {
                    LikeDialog(context).apply {
                        this.setTitle("${nicknameView.text}共获得$likeCount" + "个赞")
                        this.setNegativeListener {
                            this.dismiss()
                        }
                    }.show()
                }
            }
            // Tapping the motto does something only on the own page, where it opens personal info
            // once logged in.
            R.id.el_motto -> {
                if (isOwnPage()) {
                    if (User.isLogin()) {
                        ARouter.getInstance().build("/user/new_setting")
                            .withBoolean("personal_page_to_personal_info", true)
                            .navigation(this@PersonalPageActivity, 100)
                    } else {
                        context.startLogin()
                    }
                }
            }
            // Only the settings item is handled; it opens under request 1003, whose result 14
            // reloads the user info.
            R.id.iv_personal_page_multi_menu -> {
                MultiMenuDialog(context) {
                    when (it.id) {
                        R.id.tv_personal_page_setting -> {
                            ARouter.getInstance().build("/user/personal_page_setting")
                                .navigation(this@PersonalPageActivity, 1003)
                        }
                    }
                }.show()
            }
            R.id.ll_medal -> {
                ARouter.getInstance().build("/user/me_honor")
                    .withInt("user_id", userId)
                    .navigation(this, 1004)
            }
        }
    }

    /**
     * On the own page the pendant is reloaded from the global User each time the page resumes.
     */
    override fun onResume() {
        super.onResume()
        if (isOwnPage()) {
            pendantView.loadImage(User.getInstance().pendantImage)
        }
    }

    /**
     * Reattaches the adapter that onStop removed and restores the position saved there.
     */
    override fun onStart() {
        super.onStart()
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = currentTab
    }

    /**
     * Saves the pager position before detaching the adapter, since the position can't be read once
     * it is detached.
     */
    override fun onStop() {
        super.onStop()
        currentTab = viewPager.currentItem
        viewPager.adapter = null
    }

    /**
     * Request 100 covers every page opened with that code. If the user logged out there,
     * loadMemberPage runs for this user.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (!User.isLogin()) {
                mPresenter.loadMemberPage(userId)
            }
        }
        // Settings (1003) and honor (1004) return 14 to ask for a fresh user info load; 1004 also
        // marks medalUpdated for finish.
        if (requestCode == 1003) {
            if (resultCode == 14) {
                mPresenter.loadUserInfo(userId)
            }
        }
        if (requestCode == 1004) {
            if (resultCode == 14) {
                medalUpdated = true
                mPresenter.loadUserInfo(userId)
            }
        }
    }

    /**
     * Shows the error message in a dialog that has a single confirm button and can't be cancelled.
     */
    override fun onError(errorCode: Int, errorMsg: String) {
        // Skipped once the activity is finishing or destroyed, when a dialog window can no longer
        // be attached to it.
        if (!this@PersonalPageActivity.isFinishing && !this@PersonalPageActivity.isDestroyed) {
            CommonDialog(this@PersonalPageActivity).run {
                setContent(null)
                setTitle(errorMsg)
                setOnNegativeClickListener(null)
                setPositiveText("确定")
                setCancelable(false)
                // Confirming closes both the dialog and this page.
                setOnPositiveClickListener {
                    this.dismiss()
                    this@PersonalPageActivity.finish()
                }
                if (!isShowing) {
                    show()
                }
            }
        }
    }

    /**
     * Updates the button only when changed is true, using the returned status as in
     * updateFollowState.
     */
    override fun onFollowChanged(userId: Int, status: Int, changed: Boolean) {
        if (changed) {
            refreshFollowState(status)
        }
    }
}
