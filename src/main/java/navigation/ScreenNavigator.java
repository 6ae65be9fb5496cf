/*
 * Declares one contract of 211 void methods, one for each screen type. Each method takes exactly
 * one instance of its type and returns nothing. The parameter types include activities, fragments,
 * a bottom sheet and a build-info type, all imported by class, so any implementer depends on every
 * one of those classes at compile time. No fields, constants or default bodies are declared, so
 * the interface holds no shared state and sets no order of calls; any sequencing or state lives in
 * the implementing class. Every method name is distinct, so a caller picks the method by name
 * rather than through overloading.
 */
package navigation;

import account.AccountFragment;

import batches.BatchesFragment;

import bottomsheet.CommonBottomSheet;

import co.classplus.app.ClassplusBuildInfo;
import co.classplus.app.ui.antmedia.ui.session.activities.HMSLiveClassActivity;
import co.classplus.app.ui.antmedia.ui.session.activities.LiveSessionActivity;
import co.classplus.app.ui.antmedia.ui.session.activities.SessionPreviewActivity;
import co.classplus.app.ui.base.BaseFragment;
import co.classplus.app.ui.common.aboutus.CommonRefreshWebViewActivity;
import co.classplus.app.ui.common.aboutus.CommonWebViewActivity;
import co.classplus.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.classplus.app.ui.common.chat.chatwindow.ShowAllFiltersActivity;
import co.classplus.app.ui.common.chat.contacts.ChatContactsActivity;
import co.classplus.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity;
import co.classplus.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.classplus.app.ui.common.chatV2.options.CategoryActivity;
import co.classplus.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.classplus.app.ui.common.counselling.CounsellingActivity;
import co.classplus.app.ui.common.creditmanagement.CreditManagementActivity;
import co.classplus.app.ui.common.creditmanagement.info.CreditInfoActivity;
import co.classplus.app.ui.common.customgrading.CustomGradingActivity;
import co.classplus.app.ui.common.deeplink.NotificationLandingActivity;
import co.classplus.app.ui.common.dynamicscreen.DynamicScreenActivity;
import co.classplus.app.ui.common.edituserprofile.EditUserProfile;
import co.classplus.app.ui.common.freeresources.FreeResourcesActivity;
import co.classplus.app.ui.common.freeresources.freetest.addtests.AddFreeTestsFragment;
import co.classplus.app.ui.common.freeresources.freetest.addtests.ImportTestTimelineActivity;
import co.classplus.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.classplus.app.ui.common.freeresources.studymaterial.folderdetail.FolderDetailActivity;
import co.classplus.app.ui.common.leaderboard.LeaderboardFragment;
import co.classplus.app.ui.common.liveClasses.AgoraLiveClassesActivity;
import co.classplus.app.ui.common.liveClasses.GlobalFolderActivity;
import co.classplus.app.ui.common.liveClasses.LiveClassesFragment;
import co.classplus.app.ui.common.liveClasses.courseList.CourseListLiveActivity;
import co.classplus.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.classplus.app.ui.common.loginV2.LoginInputFragment;
import co.classplus.app.ui.common.loginV2.LoginOptionsFragment;
import co.classplus.app.ui.common.loginV2.LoginVerifyFragment;
import co.classplus.app.ui.common.notifications.create.CreateNotificationsActivity;
import co.classplus.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity;
import co.classplus.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;
import co.classplus.app.ui.common.notifications.details.NotificationDetailActivity;
import co.classplus.app.ui.common.notifications.landing.LandingActivity;
import co.classplus.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.classplus.app.ui.common.notifications.recieve.ReceivedNotificationsFragment;
import co.classplus.app.ui.common.offline.download.OfflineDownloadActivity;
import co.classplus.app.ui.common.offline.download.OfflineDownloadFilesActivity;
import co.classplus.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.classplus.app.ui.common.profile.EditProfileActivity;
import co.classplus.app.ui.common.recommendcourse.RecommendBundleCourseActivity;
import co.classplus.app.ui.common.settings.SettingsActivity;
import co.classplus.app.ui.common.signup.SignUpActivityV2;
import co.classplus.app.ui.common.splash.KSplashActivity;
import co.classplus.app.ui.common.userprofile.UserProfileActivity;
import co.classplus.app.ui.common.userprofile.editparent.AddEditParentActivity;
import co.classplus.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity;
import co.classplus.app.ui.common.utils.CommonOnlinePayActivity;
import co.classplus.app.ui.common.videostore.batchdetail.ContentActivity;
import co.classplus.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.classplus.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity;
import co.classplus.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity;
import co.classplus.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity;
import co.classplus.app.ui.common.videostore.categoryListing.CategoryListingActivity;
import co.classplus.app.ui.common.videostore.courseListing.CourseListingActivity;
import co.classplus.app.ui.common.videostore.coursedetail.CourseDetailActivity;
import co.classplus.app.ui.common.videostore.editCourse.EditCourseActivity;
import co.classplus.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity;
import co.classplus.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity;
import co.classplus.app.ui.common.videostore.recommendCourse.RecommendCourseActivity;
import co.classplus.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity;
import co.classplus.app.ui.common.videostore.subjectiveTest.UploadAnswerSheetActivity;
import co.classplus.app.ui.common.videostore.teststats.StoreTestStatsActivity;
import co.classplus.app.ui.common.videostore.webview.StoreCommonWebViewActivity;
import co.classplus.app.ui.common.videostore.webview.StoreCommonWebViewFragment;
import co.classplus.app.ui.common.zoom.ZoomWebViewActivity;
import co.classplus.app.ui.parent.home.ParentHomeActivity;
import co.classplus.app.ui.parent.linkstudent.SearchStudentActivity;
import co.classplus.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.classplus.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity;
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity;
import co.classplus.app.ui.student.home.StudentHomeActivity;
import co.classplus.app.ui.student.onboardingKyc.StudentKycActivity;
import co.classplus.app.ui.student.payfee.PayFeeActivity;
import co.classplus.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.classplus.app.ui.student.testdetails.StudentTestPerformanceActivity;
import co.classplus.app.ui.tutor.attendance.AttendanceActivity;
import co.classplus.app.ui.tutor.attendance.viewmark.ViewMarkAttendanceFragment;
import co.classplus.app.ui.tutor.batchTimings.BatchTimingActivity;
import co.classplus.app.ui.tutor.batchTimings.BatchTimingsFragment;
import co.classplus.app.ui.tutor.batchTimings.batchTimingsWithCalender.BatchTimingsWithCalender;
import co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.classplus.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity;
import co.classplus.app.ui.tutor.batchdetails.homework.createupdate.create.AddHomeworkActivity;
import co.classplus.app.ui.tutor.batchdetails.homework.createupdate.update.EditHomeworkActivity;
import co.classplus.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity;
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity;
import co.classplus.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;
import co.classplus.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity;
import co.classplus.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity;
import co.classplus.app.ui.tutor.batchdetails.settings.BatchSettingsActivity;
import co.classplus.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.classplus.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.classplus.app.ui.tutor.batchdetails.students.BatchStudentsDetailFragment;
import co.classplus.app.ui.tutor.batchdetails.students.BatchStudentsFragment;
import co.classplus.app.ui.tutor.batchdetails.students.RequestedStudentsActivity;
import co.classplus.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity;
import co.classplus.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.classplus.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;
import co.classplus.app.ui.tutor.composemessage.CreateMessageActivity;
import co.classplus.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails;
import co.classplus.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType;
import co.classplus.app.ui.tutor.couponManagement.couponHelp.CouponHelp;
import co.classplus.app.ui.tutor.couponManagement.couponHistory.CouponHistory;
import co.classplus.app.ui.tutor.couponManagement.couponListing.CouponListing;
import co.classplus.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses;
import co.classplus.app.ui.tutor.couponManagement.couponShare.CouponShare;
import co.classplus.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails;
import co.classplus.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection;
import co.classplus.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails;
import co.classplus.app.ui.tutor.couponManagement.coupondetails.CouponDetails;
import co.classplus.app.ui.tutor.couponManagement.createCoupon.CreateCoupon;
import co.classplus.app.ui.tutor.createbatch.CreateBatchActivity;
import co.classplus.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment;
import co.classplus.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity;
import co.classplus.app.ui.tutor.createbatch.selectitem.SelectActivity;
import co.classplus.app.ui.tutor.createbatch.selectstudents.SelectStudentsFragment;
import co.classplus.app.ui.tutor.createclass.CreateClassActivity;
import co.classplus.app.ui.tutor.createclass.UpdateClassActivity;
import co.classplus.app.ui.tutor.createtest.CreateTestActivity;
import co.classplus.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity;
import co.classplus.app.ui.tutor.createtest.testtype.TestTypeFragment;
import co.classplus.app.ui.tutor.deleteuser.DeleteUserActivity;
import co.classplus.app.ui.tutor.editstudentparent.EditStudentParentActivity;
import co.classplus.app.ui.tutor.enquiry.create.AddEnquiryActivity;
import co.classplus.app.ui.tutor.enquiry.create.AssignLeadActivity;
import co.classplus.app.ui.tutor.enquiry.details.EnquiryDetailsActivity;
import co.classplus.app.ui.tutor.enquiry.details.history.EnquiryHistoryActivity;
import co.classplus.app.ui.tutor.enquiry.edit.EditEnquiryActivity;
import co.classplus.app.ui.tutor.enquiry.enterdetails.EnterEnquiryDetailsFragment;
import co.classplus.app.ui.tutor.enquiry.list.EnquiriesActivity;
import co.classplus.app.ui.tutor.enquiry.list.filter.EnquiryFilterActivity;
import co.classplus.app.ui.tutor.feemanagement.PaymentsActivity;
import co.classplus.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.classplus.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity;
import co.classplus.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.classplus.app.ui.tutor.feemanagement.feerecord.studentlist.StudentListActivity;
import co.classplus.app.ui.tutor.feemanagement.paid.PaidFeesFragment;
import co.classplus.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.classplus.app.ui.tutor.feemanagement.settings.PaymentSettingsActivity;
import co.classplus.app.ui.tutor.feemanagement.settings.caretaker.CaretakerSettingsActivity;
import co.classplus.app.ui.tutor.feemanagement.settings.notifications.PaymentNotificationsActivity;
import co.classplus.app.ui.tutor.feemanagement.settings.structures.StructuresSettingsActivity;
import co.classplus.app.ui.tutor.feemanagement.settings.taxdetails.TaxDetailsActivity;
import co.classplus.app.ui.tutor.feemanagement.structure.FeeStructureActivity;
import co.classplus.app.ui.tutor.feemanagement.structure.installments.EditInstallmentActivity;
import co.classplus.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity;
import co.classplus.app.ui.tutor.feemanagement.students.list.FeeStudentListFragment;
import co.classplus.app.ui.tutor.feemanagement.students.paymentdetails.StudentPaymentDetailsActivity;
import co.classplus.app.ui.tutor.feemanagement.unpaid.UnpaidFeesFragment;
import co.classplus.app.ui.tutor.feemanagement.upcoming.UpcomingFeesFragment;
import co.classplus.app.ui.tutor.grow.common.GrowCommonFragment;
import co.classplus.app.ui.tutor.home.HomeActivity;
import co.classplus.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity;
import co.classplus.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.classplus.app.ui.tutor.home.dashboard.DashboardFragment;
import co.classplus.app.ui.tutor.home.timetable.create.CreateEventActivity;
import co.classplus.app.ui.tutor.referearn.ReferEarnActivity;
import co.classplus.app.ui.tutor.signups.SignUpsActivity;
import co.classplus.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.classplus.app.ui.tutor.studentDetails.StudentDetailsActivity;
import co.classplus.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity;
import co.classplus.app.ui.tutor.testdetails.TestPerformanceActivity;
import co.classplus.app.ui.tutor.testdetails.editmarks.EditMarksFragment;
import co.classplus.app.ui.tutor.testdetails.stats.TestStatsFragment;
import co.classplus.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import co.classplus.app.ui.tutor.upgradepro.UpgradeProFragment;
import co.classplus.app.ui.tutor.wallet.TransactionsHistoryActivity;
import co.classplus.app.ui.tutor.wallet.WalletActivity;

import contacts.ContactsFragment;

import content.ContentListFragment;

import detailpanel.DetailPanelFragment;

import discover.DiscoverFragment;

import explore.ExploreFragment;

import feed.FeedFragment;

import filters.FiltersFragment;

import gallery.GalleryFragment;

import help.HelpFragment;

import history.HistoryFragment;

import inbox.InboxFragment;

import insights.InsightsFragment;

import library.LibraryFragment;

import media.MediaFragment;

import members.MembersFragment;

import notes.NotesFragment;

import overview.OverviewFragment;

import picker.PickerFragment;

import profiles.ProfilesFragment;

import reports.ReportsFragment;

import schedule.ScheduleFragment;

import search.SearchFragment;

import shared.SharedDetailFragment;
import shared.SharedListFragment;

import stats.StatsFragment;

import store.StoreFragment;

import studymaterial.StudyMaterialFragment;

import summary.SummaryFragment;

import tests.TestsFragment;

import timeline.TimelineFragment;

import tools.ToolsFragment;

import tracking.TrackedItemFragment;

import updates.UpdatesFragment;

import videos.VideosFragment;

/**
 * Every method is abstract, so a concrete implementer must supply all 211 bodies. Adding another
 * abstract method here stops each implementing class from compiling until it adds a matching body;
 * a default method would leave them compiling. All parameters are reference types, so nothing in
 * the signatures stops a caller from passing null, and an implementation cannot assume a non-null
 * argument from this contract alone.
 */
public interface ScreenNavigator {
   /**
    * Every method takes a single object and returns void, so a caller gets no result back. Any
    * outcome has to be observed through the passed object or through state the implementer keeps,
    * since the call carries nothing else.
    */
   void openTrackedItem(TrackedItemFragment act);

   void openPaymentSettings(PaymentSettingsActivity act);

   /**
    * This is the only method taking a bottom-sheet type. Its parameter is the CommonBottomSheet
    * class itself, so under ordinary Java assignment rules an instance of any subclass of it also
    * matches.
    */
   void openBottomSheet(CommonBottomSheet act);

   /**
    * openStoreWebView takes the activity, while the fragment of the same web view has its own
    * method, openStoreWebViewFragment. Passing the fragment here, or the activity there, does not
    * compile.
    */
   void openStoreWebView(StoreCommonWebViewActivity act);

   /**
    * openTestPerformance takes the tutor-package TestPerformanceActivity. The student-package
    * StudentTestPerformanceActivity goes through openStudentTestPerformance, and neither type is
    * accepted by the other's method.
    */
   void openTestPerformance(TestPerformanceActivity act);

   /**
    * The unpaid, upcoming and paid fee lists each have their own method (openUnpaidFees,
    * openUpcomingFees, openPaidFees) with a distinct fragment type. There is no shared fee-list
    * entry that takes all three.
    */
   void openUnpaidFees(UnpaidFeesFragment act);

   void openDetailPanel(DetailPanelFragment act);

   void openUpdateTest(UpdateTestActivity act);

   void openDeleteUser(DeleteUserActivity act);

   void openOverview(OverviewFragment act);

   /**
    * openPaymentsInstallments takes the fee-record installments activity, whereas
    * openStructureInstallments and openEditInstallment take the fee-structure installment types.
    * The package path, not the method name, tells these apart.
    */
   void openPaymentsInstallments(PaymentsInstallmentsActivity act);

   void openLeaderboard(LeaderboardFragment act);

   void openSummary(SummaryFragment act);

   void openInsights(InsightsFragment act);

   void openRecipientDetails(RecipientDetailsActivity act);

   /**
    * The method name openNotificationReceive does not match its parameter class,
    * ReceivedNotificationsFragment. The same received-notifications package also supplies
    * NotificationPanelActivity, which has its own method, openNotificationPanel.
    */
   void openNotificationReceive(ReceivedNotificationsFragment act);

   void openPayFee(PayFeeActivity act);

   /**
    * The methods ending in Screen (this one, openBatchTimingsScreen, openBatchStudentsScreen,
    * openChatsListScreen and openBaseScreen) all take fragment types. They sit beside similarly
    * named activity methods such as openBatchTiming, so check the parameter type before choosing
    * one.
    */
   void openLiveClassesScreen(LiveClassesFragment act);

   void openFeeStructure(FeeStructureActivity act);

   void openSignUpV2(SignUpActivityV2 act);

   void openBatchTabsSettings(BatchTabsSettingsActivity act);

   void openCreditInfo(CreditInfoActivity act);

   /**
    * The coupon parameter types (CouponShare, CouponDetails, CreateCoupon and the rest) carry no
    * Activity or Fragment suffix. The type name alone therefore does not show which base class
    * each one extends.
    */
   void openCouponShare(CouponShare act);

   void openImportTestTimeline(ImportTestTimelineActivity act);

   /**
    * The parameter is BaseFragment, so by Java subtyping this accepts an instance of BaseFragment
    * or of any class extending it. A subclass that also has its own dedicated method can be passed
    * to either method. The method the caller writes decides which body runs, not the runtime type
    * of the argument.
    */
   void openBaseScreen(BaseFragment act);

   void openSharedList(SharedListFragment act);

   void openAnnouncementPreview(AnnouncementPreviewActivity act);

   /**
    * openAttendanceMark takes ViewMarkAttendanceFragment, while openAttendance takes
    * AttendanceActivity from the parent attendance package. The two method names differ only by
    * the added suffix.
    */
   void openAttendanceMark(ViewMarkAttendanceFragment act);

   void openPeerChallengeWebView(PeerChallengeWebViewActivity act);

   void openStoreWebViewFragment(StoreCommonWebViewFragment act);

   void openAddStudentFromContacts(AddStudentFromContactsActivity act);

   void openFeeStudentList(FeeStudentListFragment act);

   void openCouponDetails(CouponDetails act);

   void openUpcomingFees(UpcomingFeesFragment act);

   void openCounselling(CounsellingActivity act);

   /**
    * openSelectBatchItem takes SelectActivity from the create-batch select-item package. The
    * method name adds words the class name lacks, so search by the parameter type when tracing
    * where it is called.
    */
   void openSelectBatchItem(SelectActivity act);

   /**
    * There are three filter entries with unrelated parameter types: openAllFilters takes the
    * video-store AllFiltersActivity, openShowAllFilters takes the chat ShowAllFiltersActivity, and
    * openFilters takes a FiltersFragment from its own top-level package.
    */
   void openAllFilters(AllFiltersActivity act);

   void openLiveSession(LiveSessionActivity act);

   void openBatchDetails(BatchDetailsActivity act);

   void openAddHomework(AddHomeworkActivity act);

   void openShowAllFilters(ShowAllFiltersActivity act);

   void openFeed(FeedFragment act);

   /**
    * openStudentList takes the fee-record StudentListActivity, not a batch student list. Batch
    * students go through openBatchStudentsScreen and openBatchStudentsDetail, and fee students
    * also have openFeeStudentList, which takes a fragment.
    */
   void openStudentList(StudentListActivity act);

   void openAddEnquiry(AddEnquiryActivity act);

   void openCouponCourseDetails(CouponCourseDetails act);

   void openSearchStudent(SearchStudentActivity act);

   void openOnlinePay(CommonOnlinePayActivity act);

   void openRecommendReceipt(RecommendReceiptActivity act);

   void openEzCreditSchemes(EzCreditSchemesActivity act);

   void openAddFreeTests(AddFreeTestsFragment act);

   void openEnquiries(EnquiriesActivity act);

   void openRequestedStudents(RequestedStudentsActivity act);

   void openStudentHomework(StudentHwActivity act);

   void openCreateClass(CreateClassActivity act);

   /**
    * openChatWindow, openChatContacts and openChatsListScreen take chat types from three different
    * packages. The chatV2 creation types go through openCreateBroadcast, openCreateGroup,
    * openSelectRecipient and openCategory instead.
    */
   void openChatWindow(ChatWindowActivity act);

   void openGallery(GalleryFragment act);

   void openStructureInstallments(StructureInstallmentsActivity act);

   void openCreateCoupon(CreateCoupon act);

   void openPicker(PickerFragment act);

   void openHistory(HistoryFragment act);

   void openOfflineDownload(OfflineDownloadActivity act);

   void openEnquiryDetails(EnquiryDetailsActivity act);

   /**
    * openEditProfile takes EditProfileActivity, openEditUserProfile takes EditUserProfile, and
    * openUserProfile takes UserProfileActivity. Two separate edit-profile types exist, and each is
    * bound to its own method.
    */
   void openEditProfile(EditProfileActivity act);

   void openCreateBroadcast(CreateBroadcastActivity act);

   void openCreateGroup(CreateGroupActivity act);

   void openFolderDetail(FolderDetailActivity act);

   void openSettings(SettingsActivity act);

   void openExplore(ExploreFragment act);

   void openSmsRecharge(SmsRechargeActivity act);

   /**
    * openTestStats takes the tutor TestStatsFragment, openStoreTestStats takes the video-store
    * StoreTestStatsActivity, and openStats takes a StatsFragment. None overloads another, so each
    * caller must name the matching method.
    */
   void openTestStats(TestStatsFragment act);

   void openBatchTimingsScreen(BatchTimingsFragment act);

   void openOnlineBatchSettings(OnlineBatchSettingsActivity act);

   void openTestType(TestTypeFragment act);

   void openStudentPaymentDetails(StudentPaymentDetailsActivity act);

   /**
    * Web-view types are split across openCmsWebView, openCommonWebView, openRefreshWebView,
    * openStoreWebView, openStoreWebViewFragment, openZoomWebView and openPeerChallengeWebView.
    * Each takes its own concrete class, so there is no common web-view entry.
    */
   void openCmsWebView(CMSWebviewActivity act);

   void openSharedDetail(SharedDetailFragment act);

   void openUpdateBatch(UpdateBatchActivity act);

   void openRecordPayment(RecordPaymentActivity act);

   void openPaymentNotifications(PaymentNotificationsActivity act);

   void openContent(ContentActivity act);

   void openLoginInput(LoginInputFragment act);

   void openAssignLead(AssignLeadActivity act);

   void openCreditManagement(CreditManagementActivity act);

   void openCreateBatch(CreateBatchActivity act);

   void openCownerDetails(CownerDetailsActivity act);

   /**
    * The parameter type is spelled BatchTimingsWithCalender while the method name spells Calendar.
    * A text search for either spelling finds only one of the two.
    */
   void openBatchTimingsCalendar(BatchTimingsWithCalender act);

   void openStudentDetails(StudentDetailsActivity act);

   void openCreateMessage(CreateMessageActivity act);

   /**
    * Each home type has its own method, from the tutor, student and parent packages respectively:
    * openHome takes HomeActivity, openStudentHome takes StudentHomeActivity and openParentHome
    * takes ParentHomeActivity.
    */
   void openParentHome(ParentHomeActivity act);

   void openReports(ReportsFragment act);

   void openZoomWebView(ZoomWebViewActivity act);

   void openAttendance(AttendanceActivity act);

   void openCreateNotifications(CreateNotificationsActivity act);

   void openCouponStudentDetails(CouponStudentDetails act);

   void openSchedule(ScheduleFragment act);

   void openLibrary(LibraryFragment act);

   void openOfflineDownloadFiles(OfflineDownloadFilesActivity act);

   void openCreateTest(CreateTestActivity act);

   void openSelectRecipient(SelectRecipientActivity act);

   void openAddStudents(AddStudentsActivity act);

   void openUpdates(UpdatesFragment act);

   void openAddContactManually(AddContactManuallyActivity act);

   void openStudentHome(StudentHomeActivity act);

   void openStructuresSettings(StructuresSettingsActivity act);

   void openSelectHomeworkStudent(SelectHomeworkStudentActivity act);

   void openUpdateClass(UpdateClassActivity act);

   void openMembers(MembersFragment act);

   void openMedia(MediaFragment act);

   void openRecommendCourse(RecommendCourseActivity act);

   void openSignUps(SignUpsActivity act);

   /**
    * Login types go through four methods: openLoginBottomSheet for the activity, and
    * openLoginInput, openLoginOptions and openLoginVerify for the three fragments of the same
    * loginV2 package.
    */
   void openLoginBottomSheet(LoginBottomSheetActivity act);

   void openStudentTestPerformance(StudentTestPerformanceActivity act);

   void openHome(HomeActivity act);

   void openBatchStudentsScreen(BatchStudentsFragment act);

   void openOnlineExoPlayer(OnlineExoPlayerActivity act);

   void openAddEditParent(AddEditParentActivity act);

   void openEnquiryFilter(EnquiryFilterActivity act);

   void openSelectTags(SelectTagsActivity act);

   void openEditHomework(EditHomeworkActivity act);

   void openCouponSelectedCourses(CouponSelectedCourses act);

   void openProfiles(ProfilesFragment act);

   void openAddParentFromContacts(AddParentFromContactsActivity act);

   void openFreeResources(FreeResourcesActivity act);

   /**
    * openLanding takes the notifications-package LandingActivity, while openNotificationLanding
    * takes the deeplink-package NotificationLandingActivity. The shorter method name belongs to
    * the notifications package.
    */
   void openLanding(LandingActivity act);

   void openCouponHistory(CouponHistory act);

   void openPaymentsListing(PaymentsListingActivity act);

   void openNotificationPanel(NotificationPanelActivity act);

   void openAgoraLiveClasses(AgoraLiveClassesActivity act);

   void openChatContacts(ChatContactsActivity act);

   void openCaretakerSettings(CaretakerSettingsActivity act);

   void openCouponStudentSelection(CouponStudentSelection act);

   void openContentList(ContentListFragment act);

   void openStudentKyc(StudentKycActivity act);

   void openCommonWebView(CommonWebViewActivity act);

   void openOnlineBatchDetail(OnlineBatchDetailActivity act);

   void openUpgradePro(UpgradeProFragment act);

   void openPayments(PaymentsActivity act);

   void openEnterEnquiryDetails(EnterEnquiryDetailsFragment act);

   void openYtPlayer(YTPlayerActivity act);

   void openRefreshWebView(CommonRefreshWebViewActivity act);

   void openEditInstallment(EditInstallmentActivity act);

   void openNotificationDetail(NotificationDetailActivity act);

   void openMultiItemSelect(MultiItemSelectActivity act);

   void openSessionPreview(SessionPreviewActivity act);

   void openBatches(BatchesFragment act);

   void openEditCourse(EditCourseActivity act);

   void openUserProfile(UserProfileActivity act);

   void openBatchInfo(BatchInfoFragment act);

   void openAllBatches(AllBatchesActivity act);

   void openWallet(WalletActivity act);

   void openDiscover(DiscoverFragment act);

   void openChatsListScreen(ChatsListFragment act);

   void openLoginVerify(LoginVerifyFragment act);

   void openCourseListing(CourseListingActivity act);

   void openInbox(InboxFragment act);

   void openLoginOptions(LoginOptionsFragment act);

   void openBatchTiming(BatchTimingActivity act);

   void openEditStudentParent(EditStudentParentActivity act);

   void openTests(TestsFragment act);

   void openHelp(HelpFragment act);

   void openPlayVideo(PlayVideoActivity act);

   void openReferEarn(ReferEarnActivity act);

   /**
    * The method name openCouponDiscountType drops the Create that appears in its parameter class,
    * CouponCreateDiscountType. CreateCoupon has its own method, openCreateCoupon.
    */
   void openCouponDiscountType(CouponCreateDiscountType act);

   void openCourseResellPermissions(CourseResellPermissionsActivity act);

   void openStudentHomeworkDetail(StudentHomeworkDetailActivity act);

   /**
    * openSplash takes KSplashActivity. The leading K of the class name is not carried into the
    * method name.
    */
   void openSplash(KSplashActivity act);

   void openSearch(SearchFragment act);

   void openFilters(FiltersFragment act);

   void openStore(StoreFragment act);

   void openNotificationLanding(NotificationLandingActivity act);

   /**
    * openCategory takes the chatV2 options CategoryActivity, not the video-store
    * CategoryListingActivity, which goes through openCategoryListing.
    */
   void openCategory(CategoryActivity act);

   void openBatchStudentsDetail(BatchStudentsDetailFragment act);

   void openPaidFees(PaidFeesFragment act);

   void openStudyMaterial(StudyMaterialFragment act);

   /**
    * openRecommendBundleCourse takes its type from the common recommendcourse package, while
    * openRecommendCourse and openRecommendReceipt take types from the videostore recommendCourse
    * package. The two package names differ only in letter case.
    */
   void openRecommendBundleCourse(RecommendBundleCourseActivity act);

   void openEditUserProfile(EditUserProfile act);

   void openEnquiryHistory(EnquiryHistoryActivity act);

   void openVideos(VideosFragment act);

   void openNotificationRecipients(NotificationRecipientsActivity act);

   /**
    * Live-session types are split across openHmsLiveClass, openLiveSession, openSessionPreview,
    * openAgoraLiveClasses, openLiveClassesScreen, openCourseListLive and openGlobalFolder. Each is
    * bound to one concrete type, so a further live-class type needs its own method here.
    */
   void openHmsLiveClass(HMSLiveClassActivity act);

   void openCreateEvent(CreateEventActivity act);

   /**
    * openHomeworkDetail takes the tutor HomeworkDetailActivity and openStudentHomeworkDetail takes
    * the student one. openStudentHomework takes StudentHwActivity, which comes from the tutor
    * homework package.
    */
   void openHomeworkDetail(HomeworkDetailActivity act);

   void openFeeRecord(FeeRecordActivity act);

   void openCouponUsageDetails(CouponUsageDetails act);

   void openEditEnquiry(EditEnquiryActivity act);

   void openStoreTestStats(StoreTestStatsActivity act);

   void openEditMarks(EditMarksFragment act);

   void openGrowCommon(GrowCommonFragment act);

   void openNotes(NotesFragment act);

   void openUploadAnswerSheet(UploadAnswerSheetActivity act);

   void openBatchSettings(BatchSettingsActivity act);

   void openGlobalFolder(GlobalFolderActivity act);

   void openStoreFaculties(StoreFacultiesActivity act);

   void openStats(StatsFragment act);

   void openTimeline(TimelineFragment act);

   void openTaxDetails(TaxDetailsActivity act);

   void openCustomGrading(CustomGradingActivity act);

   void openContacts(ContactsFragment act);

   void openTransactionsHistory(TransactionsHistoryActivity act);

   /**
    * openCourseDetail, openCourseListing, openCourseListLive and openCourseResellPermissions each
    * take a type from a separate package. Only openCourseListLive's type lives under liveClasses.
    */
   void openCourseDetail(CourseDetailActivity act);

   void openAssignTestToStudents(AssignTestToStudentsActivity act);

   void openCategoryListing(CategoryListingActivity act);

   void openCouponListing(CouponListing act);

   void openCourseListLive(CourseListLiveActivity act);

   void openStudentBatchDetails(StudentBatchDetailsActivity act);

   /**
    * openDashboard takes the tutor-home DashboardFragment. openOverview, openSummary and
    * openInsights take fragments from their own top-level packages and are separate entries.
    */
   void openDashboard(DashboardFragment act);

   void openDynamicScreen(DynamicScreenActivity act);

   /**
    * openBuildInfo's parameter type is imported from the application root package rather than a ui
    * subpackage like the other application types here. The signature says nothing about what an
    * implementer does with it.
    */
   void openBuildInfo(ClassplusBuildInfo act);

   void openAccount(AccountFragment act);

   void openSelectStudents(SelectStudentsFragment act);

   /**
    * openTools, like openAccount, openDiscover and many other fragment methods, takes a type from
    * a single-segment package (tools, account, discover). These types are imported from outside
    * the application's ui package tree.
    */
   void openTools(ToolsFragment act);
}
