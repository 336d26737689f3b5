package com.cymezo.idPhotoVerify.model.http

/**
 * The spec catalogue: groups of specs, the figure-photo specs and the wedding-photo spec.
 */
class SpecGroupsResponse(
        val result: List<GroupResult>?,
        val figureResults: List<FigureResult>?,
        val marryResponse: MarryResponse?
) : BaseResponse()
