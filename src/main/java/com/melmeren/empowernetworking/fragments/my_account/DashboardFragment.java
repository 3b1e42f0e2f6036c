/*
 * Builds the account dashboard. On start it logs an app-start event, shows or hides the SMS
 * prospecting button, and prepares the two-color bonus stamp and the reward web view. Three
 * @DataObserver methods then redraw parts of the screen from the shared data: the profile with its
 * rank badge, the earned commission in the ring, and the active reward. The active reward is
 * looked up in the reward list and shown in a tablet form or a phone form. The share menu item
 * draws the content view into a PNG on external storage and offers it through a chooser, and the
 * click handlers open the profile, rank, bonus and prospecting screens.
 */
package com.melmeren.empowernetworking.fragments.my_account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.DataObserver;
import com.github.belralin.judonetworking.observers.ObserverSettings;
import com.melmeren.empowernetworking.api.models.ActiveReward;
import com.melmeren.empowernetworking.api.models.Commission;
import com.melmeren.empowernetworking.api.models.ProfileResult;
import com.melmeren.empowernetworking.api.models.Rank;
import com.melmeren.empowernetworking.api.models.RankInfo;
import com.melmeren.empowernetworking.api.models.Reward;
import com.melmeren.empowernetworking.api.models.RewardList;
import com.melmeren.empowernetworking.api.models.StartupInfo;
import com.melmeren.empowernetworking.data.Settings_;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectContactsFragment;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectContactsFragment_;
import com.melmeren.empowernetworking.fragments.grow_my_team.prospect.ProspectFragment_;
import com.melmeren.empowernetworking.ga.GAAction;
import com.melmeren.empowernetworking.ga.GACategory;
import com.melmeren.empowernetworking.ui.TimerView;
import com.melmeren.empowernetworking.utils.LocalizedNumberFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_dashboard)
@OptionsMenu(R.menu.dashboard)
@BaseFragment.Title(R.string.dashboard)
@ObserverSettings(dataObservers = true)
public class DashboardFragment extends BaseFragment {

  /**
   * Root of the dashboard content; takeScreenCapture draws this view into the shared image, so its
   * size sets the size of the picture.
   */
  @ViewById(R.id.dashboard_content)
  protected View contentView;
  @ViewById(R.id.dashboard_profile_name)
  protected TextView nameValue;
  @ViewById(R.id.dashboard_profile_paid_rank)
  protected TextView paidRankValue;
  @ViewById(R.id.dashboard_ring_value)
  protected TextView ringValue;
  @ViewById(R.id.dashboard_profile_image)
  protected ImageView profileImageView;
  @ViewById(R.id.dashboard_profile_image_rank)
  protected ImageView rankImageView;
  @ViewById(R.id.dashboard_prospect_sms)
  protected View prospectSmsButton;

  /**
   * Shown on every device when a reward is active. With no active reward it is hidden on tablets,
   * but on phones it stays visible next to the empty view.
   */
  @ViewById(R.id.dashboard_travel_bonus_container)
  protected ViewGroup activeBonusLayout;
  /**
   * Filled only in the tablet branch of activeRewardWrapperChanged, together with the acquired,
   * promote, require, time and web views below.
   */
  @ViewById(R.id.active_reward_header)
  protected TextView headerView;
  /**
   * Phone countdown, set only in the non-tablet branch; timeView is the tablet countdown.
   */
  @ViewById(R.id.dashboard_travel_bonus_time)
  protected TimerView travelBonusTimerView;
  @ViewById(R.id.active_reward_acquired)
  protected TextView acquiredView;
  @ViewById(R.id.active_reward_promote_now)
  protected View promoteView;
  @ViewById(R.id.active_reward_require)
  protected TextView requireView;
  @ViewById(R.id.active_reward_time)
  protected TimerView timeView;
  @ViewById(R.id.bonus_empty_view_container)
  protected View bonusEmptyContainer;
  @ViewById(R.id.bonus_stamp_text)
  protected TextView bonusStampText;
  @ViewById(R.id.dashboard_travel_bonus)
  protected TextView travelBonusNameView;
  @ViewById(R.id.active_reward_details)
  protected WebView activeRewardWebView;

  /**
   * Generated preferences wrapper; its login value tags the app-start event.
   */
  @Pref
  protected Settings_ settings;

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public void onStart() {
    super.onStart();
    // Every start of the fragment sends the app-start analytics event with the stored login, not
    // just the first start.
    sendEvent(GACategory.APP, GAAction.START, settings.login().get());
    // The SMS entry is offered only when the telephony service reports a line number; a null
    // result hides it.
    String phoneNumber = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    if (phoneNumber == null) {
      prospectSmsButton.setVisibility(View.GONE);
    } else {
      prospectSmsButton.setVisibility(View.VISIBLE);
    }

    // The stamp is rebuilt on every start from the current string resource, so the color split
    // follows the localized text.
    bonusStampText.setText(bonusTextSpan(getActivity()));

    // The web view is absent from some layouts, hence the null check. Where it is present,
    // JavaScript, window opening, plugins and file access are turned on before
    // activeRewardWrapperChanged loads reward pages into it.
    if (activeRewardWebView != null) {
      activeRewardWebView.getSettings().setJavaScriptEnabled(true);
      activeRewardWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      activeRewardWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
      activeRewardWebView.getSettings().setAllowFileAccess(true);
      activeRewardWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      activeRewardWebView.setWebChromeClient(new WebChromeClient());
    }


  }

  /**
   * Static, so any context can build the stamp text. Both spans split at the first dash: for "Save
   * 50% - today" the dash is at index 9, so red covers indexes 0 to 9 and blue covers 10 to the
   * end. With no dash, indexOf gives -1, the red span is empty and the whole text is blue.
   */
  public static Spannable bonusTextSpan(Context context) {

    String textToSpan = context.getString(R.string.bonus_stamp_text);

    Spannable sb = new SpannableString(textToSpan);

    // text up to and including the dash in red, the rest in blue
    sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, textToSpan.indexOf("-") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), textToSpan.indexOf("-") + 1, textToSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return sb;
  }

  @DataObserver
  public void profileResultWrapperChanged(ProfileResult profile) {
	  // Rank data comes from the shared rank info wrapper, not from the profile. While that
	  // wrapper is null, the rank name and both images are left untouched, but the name below is
	  // still filled.
	  RankInfo rankInfo = data.getRankInfoWrapper().get();
	  
	  if(rankInfo != null) {
		  Rank rank = rankInfo.getCurrentRank(data.getStartupInfoWrapper().get());
		  
	    paidRankValue.setText(rank.name);
	    ImageLoader.getInstance().displayImage(profile.picture, profileImageView, connection.getProfileThumbDisplayOptions());
	    ImageLoader.getInstance().displayImage(rank.picture, rankImageView,
	        connection.getRankDisplayOptions());
    }
    // The name view may be missing from a layout, so it is guarded; first and last name are joined
    // with one space.
    if (nameValue != null) {
      nameValue.setText(profile.firstname + " " + profile.lastname);
    }
  }

  @DataObserver
  public void commissionWrapperChanged(Commission commission) {
    // The currency prefix is always USD. Only the number goes through the localized formatter.
    // Without an earned amount the ring stays empty, as the commissions screen leaves its row.
    ringValue.setText(commission.earned != null ? "USD " + LocalizedNumberFormat.getWith2FractionDigits().format(commission.earned) : "");
  }

  @DataObserver
  public void activeRewardWrapperChanged(ActiveReward activeReward) {
    // A missing active reward, or one without an id, counts as no active reward and goes to the
    // empty-state branch.
    if (activeReward != null && activeReward.id != null) {
      RewardList rewards = data.getRewardListWrapper().get();
      // The name and description shown come from the matching entry in the shared reward list. If
      // no entry matches the id, nothing on screen changes.
      Reward reward = rewards.getReward(activeReward.id);
      if(reward != null) {
        activeBonusLayout.setVisibility(View.VISIBLE);
        bonusEmptyContainer.setVisibility(View.GONE);
        // The tablet layout shows counts, a promote button, a countdown and the reward page; the
        // phone layout shows only the name and a countdown.
        if(getResources().getBoolean(R.bool.tablet)) {
          // Appending an empty string turns the number into text, so setText treats it as
          // characters rather than, for an int, as a string resource id.
          acquiredView.setText(activeReward.acquired + "");
          promoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opens the prospect screen flagged as coming from the bonus.
              getMainActivity().openFragment(ProspectFragment_.builder().fromBonus(true).build(), true, false);
            }
          });
          requireView.setText(activeReward.require + "");
          if (activeReward.unlock != null) {
            // The countdown gets the unlock time split into days, hours, minutes and seconds, plus
            // the time the active reward data was set. When unlock is null the countdown is left
            // as it was.
            timeView.setFinalDate(activeReward.unlock.days, activeReward.unlock.hours, activeReward.unlock.minutes, activeReward.unlock.seconds, data.getActiveRewardWrapper().getDataSetTime());
          }
          headerView.setText(reward.name);
          // The reward description is a URL template, filled in as on the bonuses screen.
          activeRewardWebView.loadUrl(rewardUrl(reward.description, reward.id));
        } else {
          travelBonusNameView.setText(reward.name);
          if (activeReward.unlock != null) {
            travelBonusTimerView.setFinalDate(activeReward.unlock.days, activeReward.unlock.hours, activeReward.unlock.minutes, activeReward.unlock.seconds, data.getActiveRewardWrapper().getDataSetTime());
          }
        }

      }
    } else {
      // Empty state: tablets hide the bonus block entirely, while phones keep it visible alongside
      // the empty view.
      activeBonusLayout.setVisibility(getResources().getBoolean(R.bool.tablet) ? View.GONE : View.VISIBLE);
      bonusEmptyContainer.setVisibility(View.VISIBLE);
    }
  }

  @OptionsItem(R.id.action_share)
  protected void shareClick() {
    // A null path means the capture or the write failed, and nothing is shared.
    String imagePath = takeScreenCapture();
    if (imagePath != null) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/png");
      // This flag lets the system drop the share target from this app's task when the task is
      // reset.
      shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      // The image is passed as a file URI to the fixed path that takeScreenCapture returned.
      shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
      shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
      startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }
  }

  public String takeScreenCapture() {

    // Every capture writes the same file, share_image.png at the root of external storage,
    // replacing the previous one.
    String imagePath = Environment.getExternalStorageDirectory().toString();
    String fileName = "/share_image.png";
    imagePath += fileName;
    // The bitmap matches contentView's current size, so the view must already be laid out; a zero
    // width or height makes createBitmap throw before the try block. RGB_565 has no alpha, so the
    // window background is painted first to give transparent parts of the view that color instead
    // of black.
    Bitmap bitmapScreenshot = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(),
        Bitmap.Config.RGB_565);
    Canvas c = new Canvas(bitmapScreenshot);
    c.drawColor(getResources().getColor(R.color.windows_background));
    contentView.draw(c);

    File imageFile = new File(imagePath);

    // try-with-resources closes the stream on both paths; any exception while opening or writing
    // is printed and turned into a null result.
    try (OutputStream fout = new FileOutputStream(imageFile))
    {
      // PNG is lossless, so the quality value of 90 does not change the output.
      bitmapScreenshot.compress(Bitmap.CompressFormat.PNG, 90, fout);
      fout.flush();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    return imagePath;
  }

  @Click(R.id.dashboard_profile_image)
  protected void profileImageViewClick() {
    // changePhoto(true) makes MyProfileFragment open the camera-or-gallery picker as soon as its
    // views are ready.
    getMainActivity().openFragment(MyProfileFragment_.builder().changePhoto(true).build(), true, false);
  }

  @Click(R.id.dashboard_profile_section)
  protected void profileSectionClick() {
    getMainActivity().openFragment(MyProfileFragment_.builder().build(), true, false);
  }

  /**
   * Both the ring and its label lead to rank advancement.
   */
  @Click({ R.id.dashboard_ring_container, R.id.dashboard_ring_label })
  protected void ringSectionClick() {
    getMainActivity().openFragment(RankAdvancementFragment_.builder().build(), true, false);
  }

  @Click(R.id.dashboard_travel_bonus_container)
  protected void travelBonusSectionClick() {
    getMainActivity().openFragment(BonusesFragment_.builder().build(), true, false);
  }

  @Click(R.id.dashboard_prospect_sms)
  protected void smsSectionClick() {
    // The SMS and email entries open the same contacts screen and differ only in the prospect
    // type.
    getMainActivity().openFragment(ProspectContactsFragment_.builder().type(ProspectContactsFragment.ProspectType.TEXT).build(), true, false);
  }

  @Click(R.id.dashboard_prospect_email)
  protected void mailSectionClick() {
    getMainActivity().openFragment(ProspectContactsFragment_.builder().type(ProspectContactsFragment.ProspectType.EMAIL).build(), true, false);
  }
}
