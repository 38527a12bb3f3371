/*
 * Fills the pages of a how-it-works pager. Page 0 is an index with three principle entries, and
 * every later page reuses one layout whose title, image and text are set from the page number. A
 * page built with number n above 0 shows content item n - 1, so pager pages 1 to 9 show items 0 to
 * 8. Items 0 to 2 carry the first principle title, 3 to 6 the second and 7 to 8 the third. Tapping
 * a principle on the index page moves the pager to that principle's first content page. After
 * recreation the page number comes from saved state and the pager is taken from the container the
 * view is inflated into.
 */
package com.velrivex.temstem.fragment.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrivex.temstem.R;
import com.velrivex.temstem.custom.view.AvenirTextView;

import java.lang.ref.WeakReference;

public class MenuHowItWorksPageFragment extends Fragment {

    // The fragments inside the HowItWorks must know which pager they belong to.
    // A weak reference is kept so the fragment does not hold on to the pager.
    private WeakReference<ViewPager> weakPager;

    /**
     * Public fields that are looked up only on page 0 in onActivityCreated; they stay null on
     * every other page.
     */
    public AvenirTextView principle1;
    public AvenirTextView principle2;
    public AvenirTextView principle3;

    /**
     * 0 means the index page; any other value selects content item pageNumber - 1.
     */
    private int pageNumber;

    /**
     * Used on recreation; weakPager is then rebuilt from the container in onCreateView.
     */
    public MenuHowItWorksPageFragment(){}

    /**
     * Only page 0 uses the pager, when its principle entries call setCurrentItem on it.
     */
    public MenuHowItWorksPageFragment(int pageNumber, ViewPager pager){
        this.pageNumber = pageNumber;
        this.weakPager = new WeakReference<ViewPager>(pager);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the page is recreated through the empty constructor.
        outState.putInt("pageNumber", pageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = null;
        if(savedInstanceState != null){
            pageNumber = savedInstanceState.getInt("pageNumber");
            // A recreated page belongs to the pager it is put in.
            weakPager = new WeakReference<ViewPager>((ViewPager) container);
        }
        // Any nonzero number, including a negative one, gets the content layout.
        if(pageNumber == 0)
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_howitworks_page0, container, false);
        else
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_howitworks_page1, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The offset turns a pager position into a content item; e.g. pager page 5 calls
        // setPageNumber(4), which shows the second principle with its second image.
        if(pageNumber != 0)
            setPageNumber(pageNumber - 1);
        else{
            // the first page links each principle to its first page
            principle1 = (AvenirTextView) getView().findViewById(R.id.principle1);
            if(principle1!=null)
                principle1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pager page 1 shows item 0, the first page of the first principle.
                        weakPager.get().setCurrentItem(1, true);
                    }
                });
            principle2 = (AvenirTextView) getView().findViewById(R.id.principle2);
            if(principle2!=null)
                principle2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pager page 4 shows item 3, the first page with the second principle
                        // title.
                        weakPager.get().setCurrentItem(4, true);
                    }
                });

            principle3 = (AvenirTextView) getView().findViewById(R.id.principle3);
            if(principle3!=null)
                principle3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pager page 8 shows item 7, the first page with the third principle
                        // title.
                        weakPager.get().setCurrentItem(8, true);
                    }
                });
        }
    }

    /**
     * Needs getView() to be set and the content layout inflated, because the title, message and
     * imageView views are used without null checks.
     */
    public void setPageNumber(int pageNumber){
        AvenirTextView titleTextView = (AvenirTextView)getView().findViewById(R.id.title);
        AvenirTextView descriptionTextView = (AvenirTextView)getView().findViewById(R.id.message);
        ImageView imageView = (ImageView)getView().findViewById(R.id.imageView);


        // Items 0 to 2 pair the first principle title with three images, 3 to 6 the second with
        // four, and 7 to 8 the third with two. Item k always gets the text resource for page k +
        // 1, and values outside 0 to 8 leave the views as inflated.
        switch(pageNumber){
            case 0:
                // set title text
                titleTextView.setText(getResources().getString(R.string.howitworks_firstprinciple_title));
                // set image
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.brain_activering1));
                // set description text
                descriptionTextView.setText(getResources().getString(R.string.howitworks_page1_text));
                break;
            case 1:
                // set title text
                titleTextView.setText(getResources().getString(R.string.howitworks_firstprinciple_title));
                // set image
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.brain_activering2));
                // set description text
                descriptionTextView.setText(getResources().getString(R.string.howitworks_page2_text));
                break;
            case 2:
                // set title text
                titleTextView.setText(getResources().getString(R.string.howitworks_firstprinciple_title));
                // set image
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.brain_activering3));
                // set description text
                descriptionTextView.setText(getResources().getString(R.string.howitworks_page3_text));
                break;
            case 3:
                // set title text
                titleTextView.setText(getResources().getString(R.string.howitworks_secondprinciple_title));
                // set image
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.brain_belasting1));
                // set description text
                descriptionTextView.setText(getResources().getString(R.string.howitworks_page4_text));
                break;
            case 4:
                // set title text
                titleTextView.setText(getResources().getString(R.string.howitworks_secondprinciple_title));
                // set image
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.brain_belasting2));
                // set description text
                descriptionTextView.setText(getResources().getString(R.string.howitworks_page5_text));
                break;
            case 5:
                // set title text
                titleTextView.setText(getResources().getString(R.string.howitworks_secondprinciple_title));
                // set image
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.brain_belasting3));
                // set description text
                descriptionTextView.setText(getResources().getString(R.string.howitworks_page6_text));
                break;
            case 6:
                // set title text
                titleTextView.setText(getResources().getString(R.string.howitworks_secondprinciple_title));
                // set image
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.brain_belasting4));
                // set description text
                descriptionTextView.setText(getResources().getString(R.string.howitworks_page7_text));
                break;
            case 7:
                // set title text
                titleTextView.setText(getResources().getString(R.string.howitworks_thirdprinciple_title));
                // set image
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.heart_weak));
                // set description text
                descriptionTextView.setText(getResources().getString(R.string.howitworks_page8_text));
                break;
            case 8:
                // set title text
                titleTextView.setText(getResources().getString(R.string.howitworks_thirdprinciple_title));
                // set image
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.heart_strong));
                // set description text
                descriptionTextView.setText(getResources().getString(R.string.howitworks_page9_text));
                break;
            default:
                break;
        }
    }

}
