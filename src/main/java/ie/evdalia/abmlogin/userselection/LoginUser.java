/*
 * Converts service user records into selectable login users, finds and filters them, and carries
 * the display label for each user's kind. getMobileUsers builds the list, filterUsersByAPPType
 * narrows it by the app's filter, and findUser locates a saved user by id and type code.
 * setInternal keeps the kind flag and its colour, initial, icon and tooltip resources in step.
 */
package ie.evdalia.abmlogin.userselection;

import ie.evdalia.abmlogin.R;
import ie.evdalia.abmlogin.UserFilterType;
import ie.evdalia.abmlogin.sync.UserPOJO;

import java.util.ArrayList;
import java.util.List;

public class LoginUser  {

    public String mUserName;
    public String mUniqueId;

    private boolean mIsInternal;

    private String mLabelColour;
    private int mLabelTextResource;
    private int mLabelIconResource;
    private int mToolTipResource;

    private static final String INTERNAL_COLOUR = "#FFAB40";
    private static final String EXTERNAL_COLOUR = "#4DB6AC";

    /**
     * Keeps users whose IsMobile is null or true, in their original order, so records marked null,
     * true and false yield the first two; userPOJOs must not be null.
     */
    public static List<LoginUser> getMobileUsers(List<UserPOJO> userPOJOs)
    {
        List<LoginUser> users = new ArrayList<LoginUser>();

        for(UserPOJO userPOJO : userPOJOs)
        {
            if(userPOJO.IsMobile==null)
            {
                // users without this property set are assumed to be allowed to log in
                users.add(new LoginUser(userPOJO.UserName, userPOJO.UniqueId, userPOJO.IsInternalUser));
            }
            else if(userPOJO.IsMobile)
            {
                users.add(new LoginUser(userPOJO.UserName, userPOJO.UniqueId, userPOJO.IsInternalUser));
            }
        }
        return users;
    }

    /**
     * Returns the first user matching both id and type code (1 internal, 2 external), or null; the
     * same id with the other type does not match, and users must not be null.
     */
    public static LoginUser findUser(List<LoginUser> users, String uniqueId, int userType) {

        for (LoginUser user : users) {

            int loginUserType = user.mIsInternal ? 1 : 2;
            if (user.mUniqueId.equals(uniqueId) && loginUserType==userType)
                return user;
        }

        return null;
    }

    public static List<LoginUser> filterUsersByAPPType(UserFilterType filterType, List<LoginUser> originalUserList)
    {
        // ShowAll returns the given list itself rather than a copy, so a change to one shows in
        // the other.
        if(filterType==UserFilterType.ShowAll) return originalUserList;
        List<LoginUser> filteredUserList = new ArrayList<>();

        for (LoginUser user : originalUserList) {
            if(filterType==UserFilterType.Internal && user.mIsInternal)
            {
                filteredUserList.add(user);
            }
            else if(filterType==UserFilterType.External && !user.mIsInternal)
            {
                filteredUserList.add(user);
            }
        }

        return filteredUserList;

    }

    /**
     * Sets every label field from the one flag, so all four always agree with it; the constructor
     * also goes through here.
     */
    public void setInternal(boolean isInternal) {
        mIsInternal = isInternal;

        if (isInternal) {
            mLabelColour = INTERNAL_COLOUR;
            mLabelTextResource = R.string.internal_user_type_initial;
            mLabelIconResource = R.drawable.circle_label_orange;
            mToolTipResource = R.string.internal_user_type;
        } else {
            mLabelColour = EXTERNAL_COLOUR;
            mLabelTextResource = R.string.external_user_type_initial;
            mLabelIconResource = R.drawable.circle_label_teal;
            mToolTipResource = R.string.external_user_type;
        }
    }

    public boolean isInternal() {
        return mIsInternal;
    }

    public String getLabelColour() {
        return mLabelColour;
    }

    public int getLabelTextResource() {
        return mLabelTextResource;
    }

    public int getLabelIconResource() {
        return mLabelIconResource;
    }

    public int getToolTipResource() {
        return mToolTipResource;
    }

    public LoginUser(final String userName, final String uniqueId, final boolean isInternal) {
        mUserName = userName;
        mUniqueId = uniqueId;
        setInternal(isInternal);
    }
}
