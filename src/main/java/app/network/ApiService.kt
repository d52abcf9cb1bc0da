/*
 * Declares the backend's HTTP endpoints as Retrofit methods, grouped by resource: bank details,
 * clients, invoices, items, about terms, companies, signatures, taxes and users. Every method
 * except the upload is a form-encoded POST. Its only field, data, carries the whole request as one
 * string, and the reply is converted into the typed Retro model named in its Call. The upload
 * instead sends a multipart body: a file part that names itself and a text part called token.
 * Paths have no leading slash, so they resolve beneath the path of the Retrofit base URL, and
 * nothing is sent until the caller runs the returned Call with execute or enqueue.
 */
package app.network

import com.garrorex.invoicemaker.retrofitModel.RetroBankDetail
import com.garrorex.invoicemaker.retrofitModel.RetroBankDetailsList
import com.garrorex.invoicemaker.retrofitModel.RetroClient
import com.garrorex.invoicemaker.retrofitModel.RetroClientList
import com.garrorex.invoicemaker.retrofitModel.RetroClientPaymentResponce
import com.garrorex.invoicemaker.retrofitModel.RetroCompany
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.retrofitModel.RetroFile
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceInfo
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceList
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceResponce
import com.garrorex.invoicemaker.retrofitModel.RetroItem
import com.garrorex.invoicemaker.retrofitModel.RetroItemList
import com.garrorex.invoicemaker.retrofitModel.RetroReport
import com.garrorex.invoicemaker.retrofitModel.RetroResponce
import com.garrorex.invoicemaker.retrofitModel.RetroSignature
import com.garrorex.invoicemaker.retrofitModel.RetroStatementResponce
import com.garrorex.invoicemaker.retrofitModel.RetroTax
import com.garrorex.invoicemaker.retrofitModel.RetroTaxList
import com.garrorex.invoicemaker.retrofitModel.RetroTerm
import com.garrorex.invoicemaker.retrofitModel.RetroTermList
import com.garrorex.invoicemaker.retrofitModel.RetroUser
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Has no implementation of its own; a Retrofit instance generates one, and each method call builds
 * a fresh Call for one request.
 */
interface ApiService {
    // ---------- bank detail request ----------
    @FormUrlEncoded
    @POST("bank/add")
    fun addBankDetail(@Field("data") data: String): Call<RetroBankDetail>

    /**
     * Uses the same data field as add, and the reply shares the RetroBankDetail type, so info, add
     * and edit replies are parsed alike.
     */
    @FormUrlEncoded
    @POST("bank/info")
    fun getBankDetailInfo(@Field("data") data: String): Call<RetroBankDetail>

    /**
     * No id sits in the path or in any other field, so anything that selects the record has to
     * travel inside data.
     */
    @FormUrlEncoded
    @POST("bank/edit")
    fun editBankDetail(@Field("data") data: String): Call<RetroBankDetail>

    /**
     * The list reply uses its own wrapper type, RetroBankDetailsList, not a collection of
     * RetroBankDetail.
     */
    @FormUrlEncoded
    @POST("bank/list")
    fun listBankDetails(@Field("data") data: String): Call<RetroBankDetailsList>

    // ---------- client request ----------
    @FormUrlEncoded
    @POST("client/add")
    fun addClient(@Field("data") data: String): Call<RetroClient>

    @FormUrlEncoded
    @POST("client/info")
    fun getClientInfo(@Field("data") data: String): Call<RetroClient>

    @FormUrlEncoded
    @POST("client/edit")
    fun editClient(@Field("data") data: String): Call<RetroClient>

    /**
     * A Call can run only once; to repeat a list request, clone it or call this method again.
     */
    @FormUrlEncoded
    @POST("client/list")
    fun listClients(@Field("data") data: String): Call<RetroClientList>

    // ---------- invoice request ----------
    @FormUrlEncoded
    @POST("invoice/add")
    fun addInvoice(@Field("data") data: String): Call<RetroInvoiceResponce>

    /**
     * Info uses RetroInvoiceInfo while add and edit share RetroInvoiceResponce, so their replies
     * are parsed into different shapes.
     */
    @FormUrlEncoded
    @POST("invoice/info")
    fun getInvoiceInfo(@Field("data") data: String): Call<RetroInvoiceInfo>

    @FormUrlEncoded
    @POST("invoice/edit")
    fun editInvoice(@Field("data") data: String): Call<RetroInvoiceResponce>

    /**
     * The delete reply is parsed as RetroUser, like item/del and general/bulk.
     */
    @FormUrlEncoded
    @POST("invoice/del")
    fun deleteInvoice(@Field("data") data: String): Call<RetroUser>

    @FormUrlEncoded
    @POST("invoice/list")
    fun listInvoices(@Field("data") data: String): Call<RetroInvoiceList>

    @FormUrlEncoded
    @POST("invoice/report")
    fun getInvoiceReport(@Field("data") data: String): Call<RetroReport>

    /**
     * The path is client/payment even though this call sits among the invoice calls.
     */
    @FormUrlEncoded
    @POST("client/payment")
    fun getClientPayment(@Field("data") data: String): Call<RetroClientPaymentResponce>

    @FormUrlEncoded
    @POST("invoice/statement")
    fun getInvoiceStatement(@Field("data") data: String): Call<RetroStatementResponce>

    // ---------- check item stock request ----------
    @FormUrlEncoded
    @POST("item/stock")
    fun getItemStock(@Field("data") data: String): Call<RetroResponce>

    // ---------- item request ----------
    @FormUrlEncoded
    @POST("item/add")
    fun addItem(@Field("data") data: String): Call<RetroItem>

    @FormUrlEncoded
    @POST("item/edit")
    fun editItem(@Field("data") data: String): Call<RetroItem>

    @FormUrlEncoded
    @POST("item/del")
    fun deleteItem(@Field("data") data: String): Call<RetroUser>

    @FormUrlEncoded
    @POST("item/list")
    fun listItems(@Field("data") data: String): Call<RetroItemList>

    // ---------- general ----------
    @Multipart
    @POST("general/upload")
    fun uploadFile(@Part file: MultipartBody.Part, @Part("token") body: RequestBody): Call<RetroFile>

    /**
     * Also form-encoded with data, unlike the multipart upload above it.
     */
    @FormUrlEncoded
    @POST("general/bulk")
    fun bulkUpdateGeneral(@Field("data") data: String): Call<RetroUser>

    // ---------- about ----------
    @FormUrlEncoded
    @POST("about/add")
    fun addTerm(@Field("data") data: String): Call<RetroTerm>

    @FormUrlEncoded
    @POST("about/info")
    fun getTermInfo(@Field("data") data: String): Call<RetroTerm>

    @FormUrlEncoded
    @POST("about/edit")
    fun editTerm(@Field("data") data: String): Call<RetroTerm>

    /**
     * The about endpoints appear here under Term names and return RetroTerm or RetroTermList.
     */
    @FormUrlEncoded
    @POST("about/list")
    fun listTerms(@Field("data") data: String): Call<RetroTermList>

    // ---------- company ----------
    @FormUrlEncoded
    @POST("company/add")
    fun addCompany(@Field("data") data: String): Call<RetroCompany>

    @FormUrlEncoded
    @POST("company/info")
    fun getCompanyInfo(@Field("data") data: String): Call<RetroCompany>

    @FormUrlEncoded
    @POST("company/edit")
    fun editCompany(@Field("data") data: String): Call<RetroCompany>

    @FormUrlEncoded
    @POST("company/list")
    fun listCompanies(@Field("data") data: String): Call<RetroCompanyList>

    // ---------- signature ----------
    @FormUrlEncoded
    @POST("signature/add")
    fun addSignature(@Field("data") data: String): Call<RetroSignature>

    /**
     * Signatures have add and edit only; no info or list path is declared.
     */
    @FormUrlEncoded
    @POST("signature/edit")
    fun editSignature(@Field("data") data: String): Call<RetroSignature>

    // ---------- tax ----------
    @FormUrlEncoded
    @POST("tax/add")
    fun addTax(@Field("data") data: String): Call<RetroTax>

    @FormUrlEncoded
    @POST("tax/edit")
    fun editTax(@Field("data") data: String): Call<RetroTax>

    /**
     * Tax has add, edit and list but no info call.
     */
    @FormUrlEncoded
    @POST("tax/list")
    fun listTaxes(@Field("data") data: String): Call<RetroTaxList>

    // ---------- user ----------
    @FormUrlEncoded
    @POST("user/add")
    fun addUser(@Field("data") data: String): Call<RetroUser>

    @FormUrlEncoded
    @POST("user/edit")
    fun editUser(@Field("data") data: String): Call<RetroUser>

    /**
     * Replies with RetroUser, the same type as login and verifykey.
     */
    @FormUrlEncoded
    @POST("user/forgotpass")
    fun forgotPassword(@Field("data") data: String): Call<RetroUser>

    /**
     * Posts to user/login; loginUserAlt below builds an identical request.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun loginUser(@Field("data") data: String): Call<RetroUser>

    /**
     * Same path, field and reply type as loginUser, so callers get the same result from either.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun loginUserAlt(@Field("data") data: String): Call<RetroUser>

    /**
     * Posts to user/verifykey, and the reply is parsed as RetroUser.
     */
    @FormUrlEncoded
    @POST("user/verifykey")
    fun verifyUserKey(@Field("data") data: String): Call<RetroUser>
}
