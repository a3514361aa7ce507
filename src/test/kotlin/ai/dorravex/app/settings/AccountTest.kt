package ai.dorravex.app.settings

import ai.dorravex.app.MyApplication
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import api.BaseResponse
import api.DataResponse
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import settings.LogOffParams
import settings.UserInfo
import settings.UserInfoViewModel

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() { server = startStandIn() }

    @After
    fun tearDown() = server.close()

    @Test
    fun userInfoIsFetchedAndItsIdSavedAndLogOffRevokesTheSession() {
        val token = signIn(email = "nurse@ward.example")
        val vm = UserInfoViewModel(MyApplication.instance)
        vm.fetchUserInfo()
        val deadline = System.currentTimeMillis() + 10_000
        while (vm.userInfo.value == null && System.currentTimeMillis() < deadline) { ShadowLooper.getShadowMainLooper().runOneTask(); Thread.sleep(20) }
        val info = (vm.userInfo.value as Result<DataResponse<UserInfo>>).getOrThrow().data
        assertEquals("nurse@ward.example", info.email)
        assertEquals(info.userId, MMKV.mmkvWithID("token").decodeString("user_id", null))

        // The server is told (the session revoked there) and the reply is read.
        runBlocking { vm.logOff(LogOffParams(token.refreshToken)) }
        assertNull(server.accessTokenOf(token.refreshToken))
        assertTrue((vm.logOffResult.value as Result<BaseResponse>).isSuccess)
    }
}
