/*
 * Lists the analytics event kinds that callers such as SubjectDisplayerFragment pass to
 * AppHelper.log, grouped under the screen where they happen: law detail, title search, full-text
 * search, subject classification and the about and purchase views.
 */
package app.analytics;

public enum AnalyticsEvent {

    /**
     * ZeroPlaceHolder takes ordinal 0, so StartApp has ordinal 1; inserting or moving any constant
     * shifts the ordinal of every constant after it.
     */
    ZeroPlaceHolder,
    StartApp, EnterBackground,
    // 法规详情
    EnterOneLaw, ExitOneLaw,
    ExpandOneItem, CollapseOneItem, ExpandAllItems, CollapseAllItems,
    CopyOneItem, EmailOneItem, EvernoteOneItem,
    SearchTextInOneLaw, FindItemWithSeqnoInOneLaw, ViewOneLawMetainfo,
    EvernoteOneLaw,
    onelawph1, onelawph2, onelawph3, onelawph4, onelawph5,

    // 标题搜索
    SearchLawNameInFeaturedList, SearchLawNameInDatabase, EnterOneLawInNameSearchResult,

    // 全文搜索
    SearchFulltext, EnterOneLawInFulltextSearchResult, ExpandOneLawInFulltextSearchResult, EnterOneLawInHistoryList,
    findph1, findph2, findph3, findph4, findph5,

    // 法规分类
    EnterOneSysSubject, EnterOneUserSubject, EnterOneLawInSubject,
    CreateSubject, CreateMemberSubject,
    ChangeSubjectTitle,
    AddLawsToSubject, AddLawToSubjectsFromMetainfoPage,
    DeleteSubjectMember,
    subjectph1, subjectph2, subjectph3, subjectph4, subjectph5,

    // 关于
    ViewHelp, CommentInAppstore, ContactUs,
    TryBuyFromAboutView, TryBuyFromRenewAlertView, TryBuyFromSRDenyAlertView, TryBuyFromChallengePayView,
    LaunchPurchase, GetProductInfoFailed, TransactionFailed, ReceiptReceived,
    ReceiptVerifiedAndTermProlonged, ReceiptVerifyFailed,
    TryRestoreLicenseFromAboutView, TryRestoreLicenseFromChallengePayView, RestoreLicenseSuccess,
    aboutph1, aboutph2, aboutph3, aboutph4, aboutph5
}
