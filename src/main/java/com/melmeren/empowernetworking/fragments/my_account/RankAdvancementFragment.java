/*
 * Shows progress toward the next rank from the shared rank info: sales so far, the amount still
 * needed, the next rank's threshold, and a bar animated from 0 to the share of that threshold
 * already reached. Current and next rank are both resolved from the rank info together with the
 * startup info. When there is no next rank, or it has no threshold, the next-rank block is hidden
 * and the bar fills completely. A link opens the full list of ranks and qualifiers.
 */
package com.melmeren.empowernetworking.fragments.my_account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.prospectus.R;
import com.github.belralin.judonetworking.observers.DataObserver;
import com.github.belralin.judonetworking.observers.ObserverSettings;
import com.melmeren.empowernetworking.api.models.Rank;
import com.melmeren.empowernetworking.api.models.RankInfo;
import com.melmeren.empowernetworking.api.models.StartupInfo;
import com.melmeren.empowernetworking.fragments.BaseFragment;
import com.melmeren.empowernetworking.ui.SliderView;
import com.melmeren.empowernetworking.utils.LocalizedNumberFormat;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_rank_advancement)
@BaseFragment.Title(R.string.rank_advancement)
@ObserverSettings(dataObservers = true)
public class RankAdvancementFragment extends BaseFragment {

  @ViewById(R.id.rank_advancement_top_text)
  protected TextView topText;

  @ViewById(R.id.rank_advancement_progress)
  protected SliderView progressView;

  @ViewById(R.id.rank_advancement_your_rank_image)
  protected ImageView yourRankImageView;

  @ViewById(R.id.rank_advancement_your_rank_text)
  protected TextView yourRankText;

  @ViewById(R.id.rank_advancement_your_rank_description_value)
  protected TextView yourRankValueText;

  @ViewById(R.id.rank_advancement_next_rank_text)
  protected TextView nextRankText;

  @ViewById(R.id.rank_advancement_next_rank_image)
  protected ImageView nextRankImageView;

  @ViewById(R.id.rank_advancement_next_rank_description_value)
  protected TextView nextRankValueText;
  @ViewById(R.id.rank_advancement_next_rank_container)
  protected View nextRankContainer;

  @DataObserver
  public void rankInfoWrapperChanged(RankInfo rankInfo) {
	  // A null rank info leaves the screen as it was.
	  if(rankInfo != null) {
		  Rank currentRank = rankInfo.getCurrentRank(data.getStartupInfoWrapper().get());
		  Rank nextRank = rankInfo.getNextRank(data.getStartupInfoWrapper().get());

		  yourRankValueText.setText("$"
				  + LocalizedNumberFormat.getWith2FractionDigits().format(rankInfo.sales));
		  // A next rank without a from threshold is treated the same as having no next rank.
		  if (nextRank != null && nextRank.from != null) {
			  nextRankContainer.setVisibility(View.VISIBLE);
			  // The remaining amount is floored at zero: with a threshold of 5000 and sales of
			  // 3200 it is 1800, and with sales of 6000 it is 0 rather than -1000.
			  double delta = Math.max(0, nextRank.from - rankInfo.sales);
			  topText.setText(getString(R.string.rank_advancement_text, "$"
					  + LocalizedNumberFormat.getWith2FractionDigits().format(delta)));
			  nextRankValueText.setText("$" + LocalizedNumberFormat.getWith2FractionDigits().format(nextRank.from));

			  // The bar animates over 1.2 seconds from 0 to the reached share of the threshold:
			  // 3200 of 5000 gives 64, and sales above the threshold are capped at 100.
			  ObjectAnimator anim = ObjectAnimator.ofFloat(
					  progressView,
					  "progress",
					  0f,
					  nextRank.from < rankInfo.sales ? 100f
							  : (rankInfo.sales / nextRank.from.floatValue() * 100f));
			  anim.setDuration(1200);
			  anim.start();
		  } else {
			  // With no next rank nothing remains to earn, so the text shows $0 and the bar fills.
			  topText.setText(getString(R.string.rank_advancement_text, "$0"));
			  nextRankContainer.setVisibility(View.GONE);
			  ObjectAnimator anim = ObjectAnimator.ofFloat(progressView, "progress", 0f, 100f);
			  anim.setDuration(1200);
			  anim.start();
		  }
		  // Tablets show the bare rank names, while phones wrap them in the your_rank and
		  // next_rank strings; a missing rank gives an empty name.
		  if(getResources().getBoolean(R.bool.tablet)) {
			  yourRankText.setText(currentRank != null ? currentRank.name : "");
			  nextRankText.setText(nextRank != null ? nextRank.name : "");
		  } else {
			  yourRankText.setText(getString(R.string.your_rank, currentRank != null ? currentRank.name : ""));
			  nextRankText.setText(getString(R.string.next_rank, nextRank != null ? nextRank.name : ""));
		  }
		  // Images load only for ranks that exist, so a missing rank keeps whatever image the view
		  // already had.
		  if(currentRank != null)
			  ImageLoader.getInstance().displayImage(currentRank.picture, yourRankImageView, connection.getRankDisplayOptions());
		  if(nextRank != null)
			  ImageLoader.getInstance().displayImage(nextRank.picture, nextRankImageView, connection.getRankDisplayOptions());
	  }
  }

  @Click(R.id.rank_advancement_see_more)
  protected void seeRanksAndQualifiersClick() {
    getMainActivity().openFragment(RanksAndQualifiersFragment_.builder().build(), true, false);
  }
}
