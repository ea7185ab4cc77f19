package network

import com.bratelio.avatar.data.Template
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Avatar API接口
 */
interface AvatarApi {

    /**
     * 根据模板 ID 获取编辑器数据
     * @param templateId 模板 ID
     * @return ResponseBody 包含字节数组的响应
     */
    @GET("v1/r/t/template/{id}/editor")
    suspend fun getTemplateEditor(@Path("id") templateId: String): ResponseBody

    /**
     * 根据模板 ID 获取模板详情
     * @param templateId 模板 ID
     */
      @GET("v1/r/t/template/{id}")
    suspend fun getTemplate(@Path("id") templateId: String): Template?

    /**
     * 根据标签获取模板列表
     * @param tag 标签
     * @param pageSize 每页大小
     * @param pageToken 分页标 Next token
     */
     @GET("v1/r/t/tabs/tags")
    suspend fun getTemplatesByTag(
        @Query("tag") tag: String,
        @Query("limit") pageSize: Int,
        @Query("after") pageToken: String?
    ):List<Template>
}
