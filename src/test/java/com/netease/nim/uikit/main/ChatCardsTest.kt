/*
 * Checks the chat cards built from JSON. Each card string goes through CustAttachmentUtils.parse
 * into a message attachment, and the chat list renders it with a holder for its type. A web page
 * can also hand a card to a chat, where it waits until it is sent or closed. card builds the JSON
 * with an id and a detail URL on the backend, both taken from the type. good is the goods card
 * both tests use. texts gathers every TextView's text under a view, so assertions need not know
 * the layout.
 */
package com.netease.nim.uikit.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nim.uikit.R
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.MessageActivity
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nim.uikit.main.extension.CommodityChatAttachment
import com.netease.nim.uikit.main.helper.CustAttachmentUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.ui.web.YifaWebActivity
import com.ralnenor.outsource.yifa.ui.web.js
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class ChatCardsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val msgs get() = NIMClient.getService(MsgService::class.java)
    /**
     * Four images per card, while the grids asserted below hold 3 for goods and 2 for wanted-goods
     * cards.
     */
    private val images = """[{"url":"a.png"},{"url":"b.png"},{"url":"c.png"},{"url":"d.png"}]"""
    private fun card(type: String, data: String) =
        """{"type":"$type","id":"${type}1","url":"${server.h5Base()}$type/1","data":$data}"""
    private val good get() = card("good", """{"title":"纯棉童装T恤","descr":"夏款","price_str":"¥39","pub_time":"05-02","image_list":$images}""")

    /**
     * Walks the view tree depth first. A view that is neither a TextView nor a ViewGroup adds
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun receivedCardsRenderThroughTheirHoldersInTheChat() {
        signIn("13800000002")
        listOf(good,
            card("seek_good", """{"title":"求购牛仔裤","descr":"500条","pub_time":"05-01","image_list":$images}"""),
            card("store_job", """{"store_name":"秀英服饰","market_name":"恒丰市场"}"""),
            card("resume", """{"name":"王磊","job_title":"导购","salary_str":"5000","work_years":"3年","edu_degree":"高中","gender":"男"}"""),
            card("9", """{"k":"v"}"""), """{"data":{}}""",
            card("good", """{"title":"无图商品"}"""), card("seek_good", """{"title":"无图求购"}""")
        ).forEach {
            // Each card arrives through receiveMessage into team 3000001, with the text 你好 beside
            // it.
            msgs.receiveMessage("yf10003", IMMessage("3000001", SessionTypeEnum.Team, "yf10003", MsgDirectionEnum.Out,
                "你好", CustAttachmentUtils.parse(it), System.currentTimeMillis()))
        }
        NimUIKit.startTeamSession(app, "3000001")
        // Robolectric does not start activities, so the intent sent by startTeamSession is built
        // into the chat screen here.
        val chat = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val shown = texts(chat.window.decorView)
        // The resume card shows job_title after the prefix 期待岗位：.
        for (t in listOf("纯棉童装T恤", "¥39", "求购牛仔裤", "500条", "05-01", "秀英服饰", "恒丰市场", "0", "王磊", "期待岗位：导购", "5000", "你好"))
            assertTrue(t, t in shown)
        assertTrue(shown.any { it.contains("\"k\":\"v\"") })
        assertEquals(3, chat.findViewById<RecyclerView>(R.id.rvCommodityMessageImage).adapter!!.itemCount)
        assertEquals(2, chat.findViewById<RecyclerView>(R.id.rvFindMoneyMessageImage).adapter!!.itemCount)
        // the card went through pack and parse on its way: its publish time too
        assertEquals("05-02", (msgs.queryMessageList("3000001", SessionTypeEnum.Team)[0].attachment as CommodityChatAttachment).pub_time)
        var row = chat.findViewById<View>(R.id.tvCommodityMessageTitle)
        // Climbs from the goods title up to the list's direct child, which is its row.
        while (row.parent !is RecyclerView) row = row.parent as View
        // a row that showed images, shown again for a card of the same kind without images, shows none
        val list = row.parent as RecyclerView
        for ((grid, bare) in listOf(R.id.rvCommodityMessageImage to 6, R.id.rvFindMoneyMessageImage to 7)) {
            // bindViewHolder runs the same bind path the list uses when it reuses a row for
            // another position.
            val shownRow = list.findContainingViewHolder(chat.findViewById(grid)) as BaseMultiItemFetchLoadAdapter.Row
            (list.adapter as BaseMultiItemFetchLoadAdapter).bindViewHolder(shownRow, bare)
            assertNull(shownRow.itemView.findViewById<RecyclerView>(grid).adapter)
        }
        // Clicking the goods row opens the web screen at the card's url, passed as the
        // yifa_web_url extra.
        row.performClick()
        assertEquals("${server.h5Base()}good/1", shadowOf(app).nextStartedActivity.getStringExtra("yifa_web_url"))
    }

    /**
     * createIM with type 1 has the page open a chat with yf10003 that carries the card.
     */
    @Test
    fun webCardWaitsInTheTeamChatUntilSentOrClosed() {
        signIn("13800000002")
        val web = Robolectric.buildActivity(YifaWebActivity::class.java, Intent(app, YifaWebActivity::class.java)
            .putExtra("yifa_web_url", "${server.h5Base()}good/1")).setup().get()
        js { web.createIM(JSONObject().put("imId", "yf10003").put("type", "1").put("data", good).toString()) }
        // The chat is not started at once, so the main looper runs until its intent appears.
        idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == MessageActivity::class.java.name }
        val intent = shadowOf(app).nextStartedActivity
        // The account extra holds the team id the chat was opened in, and the sent card is looked
        // up there.
        val tid = intent.getStringExtra(MessageActivity.EXTRA_ACCOUNT)!!
        val chat = Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
        val card = chat.findViewById<View>(R.id.cvWaitMessageCommodity)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("纯棉童装T恤", chat.findViewById<TextView>(R.id.tvCommondityWaitTitle).text.toString())
        // Sending hides the panel and stores exactly one team message with the card as its
        // attachment.
        chat.findViewById<View>(R.id.tvCommondityWaitSend).performClick()
        assertEquals(View.GONE, card.visibility)
        val sent = msgs.queryMessageList(tid, SessionTypeEnum.Team).single()
        assertEquals("纯棉童装T恤", (sent.attachment as CommodityChatAttachment).title)
        // A second screen built from the same intent shows the card again. Closing it hides the
        // panel without sending, so the team still has one message.
        val again = Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
        again.findViewById<View>(R.id.clCommondityWaitClose).performClick()
        assertEquals(View.GONE, again.findViewById<View>(R.id.cvWaitMessageCommodity).visibility)
        assertEquals(1, msgs.queryMessageList(tid, SessionTypeEnum.Team).size)
        // in a one-to-one chat the card goes to that chat
        val p2p = Robolectric.buildActivity(MessageActivity::class.java, Intent(app, MessageActivity::class.java)
            .putExtra(MessageActivity.EXTRA_ACCOUNT, "yf10003").putExtra(MessageActivity.EXTRA_TYPE, SessionTypeEnum.P2P)
            .putExtra(MessageActivity.EXTRA_ATTACHMENT, CustAttachmentUtils.parse(good))).setup().get()
        p2p.findViewById<View>(R.id.tvCommondityWaitSend).performClick()
        assertEquals("纯棉童装T恤", (msgs.queryMessageList("yf10003", SessionTypeEnum.P2P).single().attachment as CommodityChatAttachment).title)
    }
}
